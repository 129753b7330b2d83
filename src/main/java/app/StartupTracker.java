/*
 * check compares the launch count read from AppPrefs with the count held in a static field, and
 * logs and stores the new count only when the two differ, so repeated checks with the same count
 * log nothing.
 */
package app;

import android.app.Activity;

import app.prefs.AppPrefs;
import app.util.AnalyticsTracker;

/**
 * Tracks app startups: the first time the main screen resumes after a launch, it logs the
 * "app_start" analytics event once. A launch is the one SplashActivity counts (NumberGoHome), or
 * the start of the process when the main screen comes back without the splash.
 */
public class StartupTracker {
    // Launch count tracked last in this process; -1 until the first check.
    private static int trackedLaunchCount = -1;

    public void check(Activity activity) {
        int launchCount = AppPrefs.getNumberGoHome(activity);
        // Example: the first check sees 3 against -1, logs and stores 3; a later resume still
        // reading 3 logs nothing; once the count becomes 4 it logs again.
        if (launchCount != trackedLaunchCount) {
            trackedLaunchCount = launchCount;
            AnalyticsTracker.getInstance(activity).logEvent("app_start");
        }
    }
}
