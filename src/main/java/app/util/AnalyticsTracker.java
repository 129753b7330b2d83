/*
 * Lazily built singleton that sends named events to Firebase Analytics without parameters; the
 * Firebase handle is fetched on the first getInstance call.
 */
package app.util;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {
    private static AnalyticsTracker instance;
    private static FirebaseAnalytics analytics;

    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null)
            instance = new AnalyticsTracker();

        if (analytics == null)
            analytics = FirebaseAnalytics.getInstance(context);

        return instance;
    }

    public void logEvent(String event) {
        // Before any getInstance call the handle is null, so events are dropped silently.
        if (analytics != null)
            analytics.logEvent(event, null);
    }
}
