/*
 * Plays ringing feedback: a looping sound, a repeating vibration, flashlight pulses and a one-shot
 * countdown. startSound chooses between the system default ringtone and a custom URI stored in
 * AppPrefs and marks the player as playing, and stopSound stops whatever is running and clears
 * that mark. Vibration and flashing are runnables that repost themselves on a main-looper Handler:
 * toggling on posts them and toggling off removes them. Each toggle does nothing when its AppPrefs
 * switch is off. getInstance shares one lazily created instance, though the constructor is public
 * as well.
 */
package com.galrinor.game.presenter;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.galrinor.game.R;
import com.galrinor.game.model.FlashController;

import app.prefs.AppPrefs;
import app.util.PermissionUtils;

public class CallFeedbackPlayer
{
    /**
     * Created on the first getInstance call with that caller's context; contexts passed later are
     * ignored, and nothing synchronizes the check.
     */
    private static CallFeedbackPlayer instance;
    private Ringtone ringtone;
    private MediaPlayer mediaPlayer;
    private CountDownTimer countDownTimer;
    private Context context;
    private Vibrator vibrator;
    /**
     * Set true at the end of startSound even when an exception was swallowed or no player started;
     * stopSound returns early while it is false.
     */
    private boolean isPlaying = false;
    private Handler handler;
    private FlashController flashController;

    public CallFeedbackPlayer(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        flashController = new FlashController(this.context);

    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public static CallFeedbackPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new CallFeedbackPlayer(context);
        }
        return instance;
    }

    /**
     * Vibrates for 1000 ms and reposts itself 2000 ms later, giving a 1 s buzz every 2 s;
     * toggleVibration must set vibrator before posting this.
     */
    private Runnable vibrateRunnable = new Runnable() {
        @Override
        public void run() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(1000);
            }
            handler.postDelayed(this, 2000);
        }
    };
    // Every 500 ms: on for 50 ms, then off for 450 ms, on a worker thread.
    private Runnable flashRunnable = new Runnable() {
        @Override
        public void run() {

            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    // The loop runs twice: i = 1 turns on and sleeps 50 ms, i = 2 turns off and
                    // sleeps 450 ms.
                    for (int i = 1; i <= 2; i++) {
                        if (i % 2 == 0) {
                            flashController.turnOff();
                            try {
                                Thread.sleep(450);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            flashController.turnOn();
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            thread.start();
            // The repost is scheduled right after the thread starts and does not wait for it to
            // finish.
            handler.postDelayed(this, 500);
        }
    };

    public void startSound() {
        // A preference equal to this string resource selects the system default ringtone; any
        // other value takes the custom branch.
        if (AppPrefs.getDefaultRingtone(context).equals(context.getString(R.string.log_item1_dialog_select_ringtone))) {
            try {
                Uri uri =
                    RingtoneManager
                        .getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
                // Before Marshmallow, or with storage permission, a looping MediaPlayer is used;
                // otherwise a Ringtone is played, which loops only on Pie or later.
                if (!PermissionUtils.isMarshmallowOrLater() || context
                    .checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                    // If a player already exists it is left running and not recreated.
                    if (mediaPlayer == null) {
                        mediaPlayer = MediaPlayer.create(context, uri);
                        mediaPlayer.setLooping(true);
                        // Mute playback unless the ringer is in normal mode.
                        AudioManager am =
                            (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        if (am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                            mediaPlayer.setVolume(0, 0);
                        }
                        mediaPlayer.start();
                    }
                } else {
                    if (ringtone != null) {
                        ringtone.stop();
                    }
                    ringtone = RingtoneManager.getRingtone(context, uri);
                    ringtone.play();
                    if (PermissionUtils.isPieOrLater()) {
                        ringtone.setLooping(true);
                    }
                }
            } catch (Exception ignore) {
            }
        } else {
            // A value equal to this resource means no sound; any other value is parsed as the tone
            // URI.
            if (!AppPrefs.getDefaultRingtone(context)
                .equals(context.getString(R.string.state_tab_item_speaking_no))) {
                try {
                    Uri toneUri = Uri.parse(AppPrefs.getDefaultRingtone(context));
                    // A player left from an earlier start is released, so it can't keep looping.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = MediaPlayer.create(context, toneUri);
                    mediaPlayer.start();
                    mediaPlayer.setLooping(true);
                } catch (Exception ignore) {
                }
            }
        }
        // Reached even when a failure was swallowed above, so isPlaying can be true with nothing
        // audible.
        isPlaying = true;
    }

    public void stopSound(boolean phoneGonePick) {
        if (phoneGonePick) {
            // The stored time is reset to 0 even when nothing is playing, because this runs before
            // the isPlaying check.
            AppPrefs.setTimeMilisState(context, 0);
        }

        if (!isPlaying) return;
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
        // Only a player that is currently playing is released and nulled; a stopped one stays in
        // the field.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        isPlaying = false;
    }

    public void togglePattern(boolean status) {
        // With flash disabled, even a call to stop leaves any pending posts in place.
        if (!AppPrefs.isFlash(context)) {
            return;
        }
        if (status) {
            handler.post(flashRunnable);
        } else {
            // removeCallbacks drops every pending post of the runnable, including ones queued by
            // repeated start calls.
            handler.removeCallbacks(flashRunnable);
        }
    }

    public void toggleVibration(boolean status) {
        if (!AppPrefs.isVibration(context)) {
            return;
        }
        if (status) {
            try {
                // The vibrator is fetched on each start, and any exception here is swallowed
                // without posting.
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                handler.post(vibrateRunnable);
            } catch (Exception e) {
            }
        } else {
            handler.removeCallbacks(vibrateRunnable);
            if (vibrator != null) {
                // Cancelling also stops a buzz that is already running, not just future reposts.
                vibrator.cancel();
            }
        }
    }

    public void startCountdown(int millis, final TimerCallback timerCallback) {
        // With the interval equal to the duration, onTick does nothing and onFinish calls the
        // callback once, after millis ms.
        countDownTimer = new CountDownTimer(millis, millis) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                timerCallback.onFinish();
            }
        }.start();
    }

    public void cancelCountdown() {
        // Only the most recently started timer is cancelled.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public interface TimerCallback {
        void onFinish();
    }
}
