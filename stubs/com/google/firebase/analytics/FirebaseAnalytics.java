// Stand-in for Firebase Analytics' FirebaseAnalytics.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Keeps the names of the events it is given, in order, so a test can read them; sends nothing. */
public final class FirebaseAnalytics {
    /** Test hook: the names of the logged events, oldest first. */
    public static final List<String> loggedEvents = Collections.synchronizedList(new ArrayList<>());

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // The params Bundle is dropped; only the event name is kept.
        loggedEvents.add(name);
    }
}
