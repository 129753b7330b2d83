/*
 * Runs a full-screen fake incoming-call screen that rings, counts talk time, and closes itself.
 * onCreate plays the ring sound, sets the lock-screen window flags and subscribes to alarm events,
 * then either sends the user to MainActivity or builds the views with initViews. initViews starts
 * the dot animation, shows the swipe fragment and a 40 s no-answer countdown that ends in
 * stopHandling and scheduleHangUp. onResume starts sound, vibration and pattern through
 * CallFeedbackPlayer, while onStop, onDestroy and the countdown stop them through stopHandling,
 * which shares the handlingStopped and handlingStarted flags with onResume. scheduleHangUp runs
 * finishCallScreen one second later, which may show an interstitial and the one-time first-call
 * page before finishing.
 */
package com.galrinor.game.alert;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.ads.AdManager;
import app.lib.common.audio.SoundPlayer;
import app.lib.common.audio.SoundToken;
import app.lib.common.events.AlarmEvent;
import app.logging.Logger;
import app.prefs.AppPrefs;
import app.util.ImageLoader;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import com.galrinor.game.R;
import com.galrinor.game.configuration.CallConfiguration;
import com.galrinor.game.configuration.ServiceLocator;
import com.galrinor.game.model.HistoryEntry;
import com.galrinor.game.persistance.AlarmDatabaseHelper;
import com.galrinor.game.presenter.CallFeedbackPlayer;
import com.galrinor.game.presenter.FirstCallResultActivity;
import com.galrinor.game.presenter.MainActivity;

import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FakecallActivity extends AppCompatActivity {

    private final CallConfiguration callConfig = ServiceLocator.lazy(CallConfiguration.class).getValue();
    private final SoundPlayer soundPlayer = ServiceLocator.lazy(SoundPlayer.class).getValue();
    private final Logger logger = ServiceLocator.lazyLogger("FakecallActivity").getValue();
    /**
     * Created in initViews; when onCreate redirects instead, it stays null and saveCallRecord's
     * catch absorbs the failed insert.
     */
    private AlarmDatabaseHelper callHistory;
    /**
     * handler and hangUpTask are created lazily by scheduleHangUp and reused, so at most one
     * hang-up is pending.
     */
    private Handler handler;
    private Runnable hangUpTask;
    private TextView timerView, totalTimerView;
    private CountDownTimer totalCountDown, dotTimer;
    /**
     * Starts with a value because onPause calls dispose() on it without a null check.
     */
    private Disposable alarmSubscription, resumeSubscription = Disposables.disposed();
    private PowerManager.WakeLock wakeLock;
    /**
     * Seconds of talk time, written by the call timer's ticks and read by showEndCallState and
     * saveCallRecord.
     */
    private int elapsedSeconds;
    /**
     * handlingStopped makes stopHandling() run once until onResume clears it. handlingStarted keeps
     * onResume from restarting the ring. countPending allows one count per activity. readyToStop
     * turns true one second after the views are built.
     */
    private boolean handlingStopped, handlingStarted, countPending = true, readyToStop = false;
    private LinearLayout backgroundLayout;
    protected SoundToken callToken;


    /**
     * Uses hh:mm:ss only once there is a full hour, else mm:ss, e.g. 3725 gives hours 1, minutes
     * 62 % 60 = 2, seconds 5, so "01:02:05", while 125 gives "02:05".
     */
    public static String formatDuration(int durationInSec) {
        int hours = durationInSec / 3600;
        if (hours > 0) {
            return twoDigits(hours) + ":" + twoDigits(durationInSec / 60 % 60) + ":" + twoDigits(durationInSec % 60);
        }
        return twoDigits(durationInSec / 60) + ":" + twoDigits(durationInSec % 60);

    }

    private static String twoDigits(int n) {
        // Pads only 0 to 9, so 7 becomes "07", 42 stays "42", and a negative value such as -5 is
        // returned unpadded as "-5".
        return (n >= 0 && n <= 9) ? "0" + n : n + "";
    }

    private LinearLayout aviLayout;
    private int dotCount = 0;
    private Handler animHandler = new Handler();

    private void exitApp() {

        // The first-call page is launched before finishAffinity closes every activity in this
        // task.
        showFirstCallResult();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            finish();
        }
    }

    private void finishCallScreen() {
        // A non-zero stored countdown ends the whole task; otherwise only this screen finishes,
        // possibly after an ad.
        if (AppPrefs.getCountDownTimer(this) != 0)
            exitApp();
        else {
            AdManager mAdManager = AdManager.getInstance(FakecallActivity.this);
            // The interstitial is shown only once the stored cancel count has reached the
            // AdManager threshold; in both branches the same three steps run, but with an ad they
            // wait for onFinished.
            if (AppPrefs.getCountCancelCall(getApplicationContext()) >= mAdManager.getCancelCallInterstitialStart()) {
                mAdManager.showInterstitial(mAdManager.getCancelCallAdWeight(), new AdManager.AdCallback() {
                    @Override
                    public void onFinished() {
                        showFirstCallResult();
                        FakecallActivity.this.finish();
                        FakecallActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    }
                });
            } else {
                showFirstCallResult();
                FakecallActivity.this.finish();
                FakecallActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }

        }

    }




    private void showFirstCallResult() {
        // Shows the page at most once, since the preference is cleared right after the launch.
        if (AppPrefs.shouldShowFirstCallPage(this)) {
            FirstCallResultActivity.start(this);
            AppPrefs.setFirstCallPage(this, false);
        }
    }

    private void cancelHangUp() {
        // Null checks are needed because onDestroy calls this even when scheduleHangUp never ran.
        if (handler != null && hangUpTask != null) {
            handler.removeCallbacks(hangUpTask);
        }
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, FakecallActivity.class);
        // NEW_TASK lets the screen be started from a non-activity context such as a receiver or
        // service.
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }


    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View customView = inflater.inflate(getLayoutId(), null);

        setContentView(customView);
        callHistory = new AlarmDatabaseHelper(this, logger);
        timerView = findViewById(R.id.txtTimer);
        totalTimerView = findViewById(R.id.totalTimer);
        TextView txtName = findViewById(R.id.name);
        TextView txtPhone = findViewById(R.id.phone);
        aviLayout = findViewById(R.id.avi);
        backgroundLayout = findViewById(R.id.bgr);
        txtName.setText(AppPrefs.getCallName(this));
        txtPhone.setText(AppPrefs.getCallPhone(this));
        // A fresh Handler replaces the field's initial one, and the first dot step is posted on
        // it.
        animHandler = new Handler();
        animHandler.post(dotAnimation);

        // With a profile image, the background becomes half-transparent black so the image shows
        // through.
        if (AppPrefs.getUriImage(FakecallActivity.this) != null) {

            ImageLoader.loadImage(this, findViewById(R.id.img_profile), AppPrefs.getUriImage(FakecallActivity.this), false);

            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.black));
            backgroundLayout.setAlpha(0.5f);
        }

        showFragment(new CallAnswerSwipeFragment());
        // Stop ringing and hang up if the call is not answered within 40 seconds.
        CallFeedbackPlayer.getInstance(this).startCountdown(40000, new CallFeedbackPlayer.TimerCallback() {
            @Override
            public void onFinish() {
                Log.e("checkState", "updateLayout= onStopHandling");
                stopHandling(true, true);
                scheduleHangUp();
            }
        });
        // The Timer runs on its own thread, so readyToStop turns true on that thread after one
        // second; until then onStop does not stop the ringing.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                readyToStop = true;
                timer.cancel();
            }
        }, 1000L);
    }

    public void hideSystemUi() {
        // Between Honeycomb and KitKat only navigation hiding exists; from KitKat on,
        // IMMERSIVE_STICKY makes swiped-in bars hide again on their own.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    public void showEndCallState() {
        backgroundLayout.setBackgroundResource(R.color.bgr_call_state);
        if (AppPrefs.getUriImage(FakecallActivity.this) != null) {
            backgroundLayout.setAlpha(0.5f);
        }
        // Zero seconds means the call timer never ticked, so no duration is shown.
        if (elapsedSeconds > 0) {
            totalTimerView.setVisibility(View.VISIBLE);
            totalTimerView.setText(formatDuration(elapsedSeconds));
        }

        timerView.setText(R.string.state_end_call);
    }

    public void showStateLabel() {
        if (Locale.getDefault().getLanguage().equals("ar")) {
            ((TextView) findViewById(R.id.txtState)).setText("\u0645\u0639\u0644\u0642");
        }
        // A visible txtState keeps onResume from restarting the ringing, since onResume acts only
        // while it is GONE.
        findViewById(R.id.txtState).setVisibility(View.VISIBLE);
    }


    protected int getLayoutId() {
        return R.layout.activity_fakecall;
    }

    // Adds a dot every few hundred milliseconds and clears them after three.
    private Runnable dotAnimation = new Runnable() {
        @Override
        public void run() {
            // Each step waits 300 ms, then either adds a dot or, on the fourth step, clears all
            // three, and posts the next step 100 ms later, about 400 ms per step.
            dotTimer = new CountDownTimer(300, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    if (dotCount == 3) {
                        aviLayout.removeAllViews();
                        dotCount = 0;
                    } else {
                        ImageView imageView = new ImageView(FakecallActivity.this);
                        imageView.setImageResource(R.drawable.ic_circle);
                        imageView.setPadding(0, 7, 7, 0);
                        aviLayout.addView(imageView);
                        dotCount++;
                    }
                    animHandler.postDelayed(dotAnimation, 100);
                }
            };
            dotTimer.start();

        }
    };


    public void stopDotAnimation() {
        // Errors are swallowed so a teardown call from onDestroy cannot throw here.
        try {
            // Removes a pending post and cancels a 300 ms step that is already running, so no step
            // posts the loop again.
            animHandler.removeCallbacks(dotAnimation);
            if (null != dotTimer)
                dotTimer.cancel();
            if (null != aviLayout)
                aviLayout.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    public void incrementCounter() {
        // Counts once per activity instance, and only while the stored count is not negative, so a
        // negative stored value turns counting off.
        if (countPending && AppPrefs.getCountCancelCall(this) >= 0) {
            countPending = false;
            AppPrefs.setCountCancelCall(getApplicationContext(), AppPrefs.getCountCancelCall(getApplicationContext()) + 1);
        }
    }

    public void scheduleHangUp() {
        // Resets the stored time to 0 and stops the ring started in onCreate through its token
        // before the hang-up is queued.
        AppPrefs.setTimeMilisState(this, 0);
        soundPlayer.stop(callToken);
        if (handler == null) {
            handler = new Handler();
        }
        if (hangUpTask == null) {
            hangUpTask = () -> finishCallScreen();
        }
        // Removing any pending post before posting means repeated calls move the single hang-up
        // one second ahead instead of queueing several.
        cancelHangUp();
        handler.postDelayed(hangUpTask, DateUtils.SECOND_IN_MILLIS);
    }

    private boolean timerRunning = false;

    public void startCallTimer() {
        // timerRunning lets stopCallTimer freeze the displayed duration even if a tick is already
        // queued.
        timerRunning = true;
        if (null != totalTimerView) {
            totalTimerView.setVisibility(View.VISIBLE);
            if (null != timerView)
                timerView.setVisibility(View.GONE);
        }
        elapsedSeconds = 0;
        // Counts up to 360000 ms, six minutes; past that onFinish does nothing and the shown
        // duration stops at 06:00.
        long count = 360000;
        if (totalCountDown == null)
            totalCountDown = new CountDownTimer(count, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Elapsed time is the part already run, e.g. 357000 ms left gives (360000 -
                    // 357000) / 1000 = 3 seconds.
                    elapsedSeconds = (int) ((count - millisUntilFinished) / 1000);
                    if (null != totalTimerView && timerRunning) {
                        totalTimerView.setText(formatDuration(elapsedSeconds));
                    }
                }

                @Override
                public void onFinish() {

                }
            };
        totalCountDown.start();

    }

    public void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Replaces whatever fragment is in R.id.layout, so only one call-state fragment is shown
        // at a time.
        fragmentTransaction.replace(R.id.layout, fragment);
        fragmentTransaction.commit();
    }


    public void stopHandling(boolean playSound, boolean isRingStopped) {

        // isRingStopped cancels the 40 s countdown on every call, as an earlier onStop may have
        // used up the rest, which runs once until onResume clears handlingStopped. playSound is
        // passed to stopSound and decides whether the end-call state is drawn.
        if (isRingStopped) {
            CallFeedbackPlayer.getInstance(this).cancelCountdown();
        }
        // Stops sound, vibration and pattern at most once between onResume calls.
        if (handlingStopped == false) {
            Log.d("checkState", "onStopHandling");
            handlingStopped = true;
            // Clearing handlingStarted lets a later onResume start the feedback again if the call
            // has not ended.
            handlingStarted = false;
            CallFeedbackPlayer.getInstance(this).stopSound(playSound);
            CallFeedbackPlayer.getInstance(this).toggleVibration(false);
            CallFeedbackPlayer.getInstance(this).togglePattern(false);
            if (playSound) {
                showEndCallState();
            }
        }
    }

    public void stopCallTimer() {
        timerRunning = false;
        totalCountDown.cancel();
        showEndCallState();
    }


    /**
     * Left empty so the back button cannot dismiss the call screen.
     */
    @Override
    public void onBackPressed() {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String lang = Locale.getDefault().getLanguage();
        // For fa and ur, the layout direction on the resources' configuration is set from an
        // English locale.
        if (lang.equals("fa") || lang.equals("ur")) {
            Resources res = getResources();
            Configuration config = res.getConfiguration();
            Locale locale = new Locale("en");
            config.setLayoutDirection(locale);
        }
        // Phones are locked to portrait; tablets in landscape are locked to landscape, and tablets
        // in portrait keep their requested orientation.
        if (getResources().getBoolean(R.bool.isTablet)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(getRequestedOrientation());
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        try {
            // The token is kept so scheduleHangUp can stop this sound later.
            callToken = soundPlayer.play(1);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            // The screen_off extra, false by default, skips keeping the screen on and turning it
            // on.
            if (!getIntent().getBooleanExtra("screen_off", false)) {
                window.addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }

            // Close the screen when an event for alarm 1 arrives.
            alarmSubscription = AlarmEvent.events().filter(
                    alarm -> {
                        // Only Dismissed, Stopped or Cancelled events with id 1 pass the filter,
                        // and each of these finishes the screen.
                        return alarm instanceof AlarmEvent.Dismissed && ((AlarmEvent.Dismissed) alarm).getId() == 1
                                || alarm instanceof AlarmEvent.Stopped && ((AlarmEvent.Stopped) alarm).getId() == 1
                                || alarm instanceof AlarmEvent.Cancelled && ((AlarmEvent.Cancelled) alarm).getId() == 1;
                    }
            ).subscribe(alarm -> this.finish());
        } catch (Exception error) {
            // Any failure in this block is only logged, and the screen still goes on to the check
            // below.
            logger.d("Alarm not found", error);
        }

        // With fake calls disabled and a non-zero countdown stored, the user goes to MainActivity
        // and no views are built.
        if (!AppPrefs.isEnableFakecall(this) && AppPrefs.getCountDownTimer(this) != 0) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            initViews();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null check covers the case where the try block failed before the subscription was made.
        if (alarmSubscription != null) {
            alarmSubscription.dispose();
        }
        // The record is written first, while elapsedSeconds still holds the talk time.
        saveCallRecord();
        stopHandling(false, true);
        Log.e("checkState", "onDestroy= onStopHandling");
        // Turning the preference off makes the next launch with a non-zero countdown redirect in
        // onCreate.
        AppPrefs.setEnableFakecall(this, false);
        // Removes a queued finishCallScreen so it cannot run after the activity is destroyed.
        cancelHangUp();
        stopDotAnimation();

    }

    @Override
    protected void onPause() {
        super.onPause();
        resumeSubscription.dispose();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ringing restarts only while the call has not ended and feedback is not already running.
        // handlingStopped is cleared so the next stop can run.
        if (findViewById(R.id.txtState).getVisibility() == View.GONE && handlingStarted == false) {
            Log.d("checkState", "onStartHandling");
            handlingStarted = true;
            handlingStopped = false;

            // Sound is started only if not already playing, so a resume does not start a second
            // ring.
            if (CallFeedbackPlayer.getInstance(this).isPlaying() == false)
                CallFeedbackPlayer.getInstance(FakecallActivity.this).startSound();
            CallFeedbackPlayer.getInstance(this).toggleVibration(true);
            CallFeedbackPlayer.getInstance(this).togglePattern(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        hideSystemUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the first onStop after the one-second delay stops the feedback, and it does so
        // without drawing the end-call state or cancelling the 40 s countdown.
        if (readyToStop) {
            Log.e("checkState", "onStop= onStopHandling");
            readyToStop = false;
            stopHandling(false, false);
        }
    }

    public void releaseWakeLock() {
        // Releases only a lock that is held, so the call is harmless when acquireWakeLock never
        // ran.
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void saveCallRecord() {
        try {
            Calendar calendar = Calendar.getInstance();

            int year = calendar.get(Calendar.YEAR);
            // Calendar months start at 0, so one is added; the date is day/month/year without
            // padding, e.g. day 5 of month index 2 gives "5/3/" followed by the year.
            int month = calendar.get(Calendar.MONTH) + 1;
            int date = calendar.get(Calendar.DATE);
            String callDate = date + "/" + month + "/" + year;
            // The entry takes id 0, the stored caller name, phone and image, and the formatted
            // talk time.
            callHistory.insertHistory(new HistoryEntry(0, AppPrefs.getCallName(this), AppPrefs.getCallPhone(this), AppPrefs.getUriImage(this), callDate, formatDuration(elapsedSeconds)));
        } catch (Exception error) {
        }
    }

    public void acquireWakeLock() {

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (null == wakeLock) {
            // The proximity lock turns the screen off when something is near the sensor; it is
            // created once with the tag "incall".
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "incall");
        }
        // Acquiring only when not held keeps the lock from being taken twice.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

}
