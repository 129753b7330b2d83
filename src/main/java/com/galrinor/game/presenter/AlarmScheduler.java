/*
 * Mirrors the store's next alarm into the system for devices below Android O. observeAlarm
 * subscribes to store.observeAlarms() and handles each emitted Optional entry: on API 26 and up it
 * does nothing, on API 21 to 25 it sets or cancels an AlarmManager alarm clock, and below 21 it
 * broadcasts ALARM_CHANGED and writes the formatted time to Settings.System.NEXT_ALARM_FORMATTED.
 * A present entry means an alarm is set and an empty one means none is. Nothing happens until
 * observeAlarm is called.
 */
package com.galrinor.game.presenter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateFormat;

import com.galrinor.game.configuration.Store;
import com.galrinor.game.configuration.Store.AlarmEntry;
import com.galrinor.game.configuration.FormatPreferences;

import app.util.Optional;

import io.reactivex.functions.Consumer;

import java.util.Calendar;

public class AlarmScheduler
{

    private Store store;
    /**
     * Reusing this one intent with request code this.hashCode() gives matching broadcast
     * PendingIntents in both branches of scheduleAlarm, so cancel finds the operation passed to
     * setAlarmClock.
     */
    private static final Intent DISPLAY_ICON_INTENT =
        new Intent("FAKE_ACTION_JUST_TO_DISPLAY_AN_ICON");
    private Context context;
    private FormatPreferences formatPrefs;
    private AlarmManager alarmManager;

    public AlarmScheduler(
        Store store,
        Context context, FormatPreferences formatPrefs,
        AlarmManager alarmManager)
    {
        this.store = store;
        this.context = context;
        this.formatPrefs = formatPrefs;
        this.alarmManager = alarmManager;

    }


    private void scheduleAlarm(Context context, Optional<AlarmEntry> alarm) {
        if (alarm.isPresent()) {
            // The alarm id is both the extra and the request code, so each alarm gets its own
            // activity PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras of one that
            // already exists for that id.
            final int id = alarm.getValue().getAlarm().getId();
            final Intent alarmIntent = new Intent(context, MainActivity.class);
            alarmIntent.putExtra("intent.extra.alarm", id);
            final PendingIntent operation =
                PendingIntent
                    .getActivity(context, id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            final long alarmTime = alarm.getValue().getTimeMillis();
            // The activity PendingIntent is only the show intent inside AlarmClockInfo; the
            // broadcast is the operation that fires and that cancel later matches.
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(alarmTime, operation),
                PendingIntent.getBroadcast(context, this.hashCode(), DISPLAY_ICON_INTENT, 0));
        } else {
            alarmManager.cancel(
                PendingIntent.getBroadcast(context, this.hashCode(), DISPLAY_ICON_INTENT, 0));
        }
    }

    private void updateNextAlarmText(Context context, Optional<AlarmEntry> alarm) {
        final String nextAlarm;
        if (alarm.isPresent()) {
            Intent alarmChanged = new Intent("android.intent.action.ALARM_CHANGED");
            alarmChanged.putExtra("alarmSet", true);
            context.sendBroadcast(alarmChanged);
            // blockingGet waits for the preference on whatever thread the store emits on.
            boolean use24Hour = formatPrefs.getIs24Hour().blockingGet();
            // For a Monday alarm at 19:05 this gives "Mon 19:05" in 24-hour mode and "Mon 7:05 PM"
            // otherwise, in the device locale.
            String format = use24Hour ? "E kk:mm" : "E h:mm aa";
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(alarm.getValue().getTimeMillis());
            nextAlarm = (String) DateFormat.format(format, calendar);
        } else {
            Intent alarmChanged = new Intent("android.intent.action.ALARM_CHANGED");
            alarmChanged.putExtra("alarmSet", false);
            context.sendBroadcast(alarmChanged);
            // An empty string clears the text shown for the next alarm.
            nextAlarm = "";
        }
        Settings.System.putString(context.getContentResolver(),
            Settings.System.NEXT_ALARM_FORMATTED, nextAlarm);
    }

    public void observeAlarm() {
        // The returned subscription is not kept, so it is never disposed here.
        store.observeAlarms()
            .subscribe(new Consumer<Optional<AlarmEntry>>() {
                @Override
                public void accept(Optional<AlarmEntry> alarm) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        return;
                    }
                    // setAlarmClock needs API 21, so older devices only get the text update.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        scheduleAlarm(context, alarm);
                    } else {
                        updateNextAlarmText(context, alarm);
                    }
                }
            });
    }
}
