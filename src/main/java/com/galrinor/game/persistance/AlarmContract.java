/*
 * Names the provider authority, the alarms content URI built from it, and the column list
 * AlarmMapper needs. AlarmProvider's URI matcher registers its paths under the same AUTHORITY.
 */
package com.galrinor.game.persistance;

import android.net.Uri;

/**
 * The alarms table as AlarmProvider serves it: its content URI and the columns read from it.
 */
public class AlarmContract {
    public static final String AUTHORITY = "com.galrinor.game.alarms";

    public static final String[] projection = {
            "_id", "hour", "minutes", "daysofweek", "alarmtime", "enabled", "vibrate", "message",
            "alert", "prealarm", "state"
    };

    public static Uri getContentUri() {
        return Uri.parse("content://" + AUTHORITY + "/alarms");
    }
}
