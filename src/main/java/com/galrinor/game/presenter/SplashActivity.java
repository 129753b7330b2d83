/*
 * Splash screen that counts app launches, runs a three-second progress bar and then opens the main
 * screen. The launch count, stored in AppPrefs, decides whether an interstitial ad follows the
 * main screen. The bar starts after a short delay, and onDestroy removes the pending start and the
 * progress listeners. System navigation is hidden on every resume.
 */
package com.galrinor.game.presenter;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ContentLoadingProgressBar;

import app.ads.AdManager;
import app.prefs.AppPrefs;

import com.galrinor.game.R;

import java.util.Calendar;
import java.util.Locale;

public class SplashActivity extends AppCompatActivity {

    private ContentLoadingProgressBar progressBar;
    private AdManager adManager;
    private ValueAnimator progressAnimator;

    /**
     * Set once, at the first launch, to the current time in milliseconds; it is static, so it
     * lives outside any one activity instance.
     */
    public static long startTime;
    private Handler handler;
    private Runnable delayedStart;

    private void onProgressUpdate(final int launchCount, ValueAnimator animation) {
        int animatedValue = (int) animation.getAnimatedValue();
        progressBar.setProgress(animatedValue);

        // The bar counts up to its own max, so this branch fires when the animator reaches its end
        // value, e.g. 900 on a 900-pixel-wide bar.
        if (animatedValue == progressBar.getMax()) {
            // Open the main screen
            startActivity(new Intent(this, MainActivity.class));

            // Show interstitial once enough launches have happened
            runOnUiThread(new Runnable() {
                public void run() {
                        int interval = adManager. getSplashInterstitialStart();
                        // The ad is shown only once the launch count reaches the threshold from
                        // AdManager, e.g. from the third launch on if the threshold is 3.
                        if (launchCount >= interval) {
                            adManager.showInterstitial(
                                    adManager.getSplashAdWeight(),
                                    new AdManager.AdCallback() {
                                        @Override
                                        public void onFinished() {
                                            // Nothing to do after the ad
                                        }
                                    }
                            );
                        }
                    }
            });
        }
    }

    private void startProgress(final int launchCount) {
        // The bar's pixel width becomes both the max and the animator's end value, so progress
        // moves one unit per pixel, e.g. 900 px over 3000 ms.
        int max = progressBar.getWidth();
        progressBar.setMax(max);
        progressAnimator = ValueAnimator.ofInt(0, max);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.setStartDelay(0);
        long duration = 3000;
        progressAnimator.setDuration(duration);
        progressAnimator.addUpdateListener(animation -> onProgressUpdate(launchCount, animation));
        progressAnimator.setCurrentPlayTime(0);
        progressAnimator.start();
    }

    private void cancelProgressAnimation() {
        if (progressAnimator != null) {
            // Removing the listeners stops onProgressUpdate from starting the main screen after
            // this activity is gone.
            progressAnimator.removeAllUpdateListeners();
            progressAnimator = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String lang = Locale.getDefault().getLanguage();
        if (lang.equals("fa") || lang.equals("ur")) {
            getResources().getConfiguration().setLayoutDirection(new Locale("en"));
        }

        setContentView(R.layout.splash_activity);

        // Count app launches
        int launchCount = AppPrefs.getNumberGoHome(this);
        // A stored count of 0 means this is the first launch, so the start time is recorded just
        // then.
        if (launchCount == 0) {
            startTime = Calendar.getInstance().getTime().getTime();
        }
        launchCount++;
        AppPrefs.setNumberGoHome(this, launchCount);

        // Initialize ad manager on UI thread
        runOnUiThread(() -> {
            // onCreate already runs on the UI thread, so this runs at once and adManager is set
            // before the delayed progress can use it.
            adManager = AdManager.getInstance(SplashActivity.this);
        });

        // Progress bar
        progressBar = findViewById(R.id.progress);

        // Start progress after a short delay
        final int launches = launchCount;
        handler = new Handler();
        delayedStart = () -> startProgress(launches);
        // The progress start waits 300 ms after the layout is set, because startProgress reads the
        // bar's width for its max.
        handler.postDelayed(delayedStart, 300);
    }

    @Override
    protected void onDestroy() {
        // Cleanup handler callbacks and animator
        handler.removeCallbacks(delayedStart);
        cancelProgressAnimation();
        super.onDestroy();
    }

    public void hideSystemUi() {
        int sdkVer = Build.VERSION.SDK_INT;
        // Versions above Honeycomb and below KitKat only hide the navigation bar; KitKat and later
        // add sticky immersive mode, so a swipe shows the bars only briefly.
        if (sdkVer > Build.VERSION_CODES.HONEYCOMB && sdkVer < Build.VERSION_CODES.KITKAT) {
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (sdkVer >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flags are applied again on each resume, so navigation stays hidden when the screen
        // returns to the foreground.
        hideSystemUi();
    }
}
