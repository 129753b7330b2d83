/*
 * Builds one CallItem from the row the cursor currently points at, reading every column by name.
 * The cursor must already sit on a row and must carry all nine columns used here, all of which
 * AlarmContract.projection lists.
 */
package com.galrinor.game.model;

import android.database.Cursor;

import java.util.Calendar;

/**
 * Turns the current row of an alarms cursor into a CallItem. The calendar holds the alarmtime
 * column, the time the alarm is set to fire; the message column is the label.
 */
public class AlarmMapper {
    public CallItem map(Cursor cursor) {
        // getInstance starts from the current time in the default zone; the stored epoch
        // milliseconds then replace its instant entirely.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow("alarmtime")));
        // enabled and prealarm are stored as integers, and only exactly 1 maps to true, so 0, 2 or
        // -1 all give false.
        return new CallItem(
                calendar,
                cursor.getString(cursor.getColumnIndexOrThrow("state")),
                cursor.getInt(cursor.getColumnIndexOrThrow("_id")),
                cursor.getInt(cursor.getColumnIndexOrThrow("enabled")) == 1,
                cursor.getInt(cursor.getColumnIndexOrThrow("hour")),
                cursor.getInt(cursor.getColumnIndexOrThrow("minutes")),
                cursor.getInt(cursor.getColumnIndexOrThrow("prealarm")) == 1,
                cursor.getString(cursor.getColumnIndexOrThrow("message")),
                new DaysOfWeek(cursor.getInt(cursor.getColumnIndexOrThrow("daysofweek"))));
    }
}
