/*
 * Handles the broadcast whose PendingIntent AlarmsManager.firePendingIntent builds, taking the
 * alarm id from its extra.
 */
package app.alarms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrinor.game.alert.FakecallActivity;

import app.prefs.AppPrefs;

/**
 * Gets the system alarm that AlarmsManager set: the countdown has run out, so the alarm row is
 * stored disabled, the running-timer flag is cleared (the next Start starts a new countdown) and
 * the call screen opens.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields -1, and saveAlarm then updates the URI ending in -1.
        int id = intent.getIntExtra(AlarmsManager.EXTRA_ALARM_ID, -1);
        // Fire time 0 is what enable(false) stores too, so a fired alarm and a cancelled one read
        // the same in the table.
        AlarmsManager.saveAlarm(context.getContentResolver(), id, false, 0);
        AppPrefs.setRunTimerFakecall(context, false);
        FakecallActivity.start(context);
    }
}
