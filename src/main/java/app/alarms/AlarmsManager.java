/*
 * Schedules and cancels the countdown for one CallItem. enable writes the row through saveAlarm,
 * so Store observers see the change, then sets an exact wake-up alarm whose PendingIntent carries
 * the id. When that alarm fires, AlarmReceiver calls saveAlarm itself to store the row disabled.
 * Cancelling depends on firePendingIntent rebuilding an equal PendingIntent for the same id.
 */
package app.alarms;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galrinor.game.model.CallItem;
import com.galrinor.game.persistance.AlarmContract;

import app.lib.common.events.AlarmEvent;
import app.prefs.AppPrefs;

/**
 * The app's alarms: enabling an alarm row stores it enabled with its fire time (now plus the
 * countdown from AppPrefs) and sets a system alarm that AlarmReceiver gets; disabling cancels the
 * system alarm, stores the row disabled and posts AlarmEvent.Cancelled.
 */
public class AlarmsManager implements IAlarmsManager {
    /**
     * The key under which AlarmReceiver reads the alarm id back.
     */
    static final String EXTRA_ALARM_ID = "intent.extra.alarm";

    private final Context context;

    public AlarmsManager(Context context) {
        // Only the application context is kept, so this Koin single never holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void enable(CallItem alarm, boolean enable) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = firePendingIntent(context, alarm.getId());
        if (enable) {
            // The countdown is added to wall-clock milliseconds. For example, a countdown of 30000
            // at time 1000000 gives 1030000, and the row stores that before the alarm is set.
            long fireTime = System.currentTimeMillis() + AppPrefs.getCountDownTimer(context);
            saveAlarm(context.getContentResolver(), alarm.getId(), true, fireTime);
            // From API 23 on, setExactAndAllowWhileIdle lets the RTC_WAKEUP alarm fire even while
            // the device is in Doze; older versions have no Doze and use setExact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, fireTime, operation);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, fireTime, operation);
            }
        } else {
            // cancel finds the alarm through an equal PendingIntent, which the same id and
            // receiver class rebuild here.
            alarmManager.cancel(operation);
            saveAlarm(context.getContentResolver(), alarm.getId(), false, 0);
            // Posted after update returns, so subscribers hear of the cancel once the stored row
            // already reads disabled.
            AlarmEvent.post(new AlarmEvent.Cancelled(alarm.getId()));
        }
    }

    /**
     * The broadcast the system alarm sends to AlarmReceiver; one per alarm id, so cancel finds the
     * one that was set.
     */
    private static PendingIntent firePendingIntent(Context context, int id) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra(EXTRA_ALARM_ID, id);
        // The id doubles as the request code, so each alarm has its own PendingIntent;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one instead of making a second.
        return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Writes the enabled flag and the fire time of one alarm row; the provider then reports the
     * change, so the alarm store emits the new row.
     */
    static void saveAlarm(ContentResolver contentResolver, int id, boolean enabled, long alarmTime) {
        ContentValues values = new ContentValues();
        values.put("enabled", enabled ? 1 : 0);
        values.put("alarmtime", alarmTime);
        // No selection is passed; the id appended to the content URI picks the single row to
        // update.
        contentResolver.update(ContentUris.withAppendedId(AlarmContract.getContentUri(), id), values, null, null);
    }
}
