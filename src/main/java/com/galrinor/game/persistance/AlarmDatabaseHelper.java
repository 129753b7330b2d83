/*
 * Stores alarms and call-history entries in a local SQLite database. Alarm inserts return a
 * content URI made from AlarmContract's base URI and the new row id. History entries can be
 * written, read back in full, or cleared. onCreate builds both tables and adds one seed alarm row,
 * and onUpgrade drops both tables and calls onCreate again.
 */
package com.galrinor.game.persistance;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.galrinor.game.model.HistoryEntry;

import app.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class AlarmDatabaseHelper extends SQLiteOpenHelper {
    private final Logger logger;

    public AlarmDatabaseHelper(Context context, Logger logger) {
        // Schema version 1. Raising it triggers onUpgrade, which discards stored alarms and history.
        super(context, "fakecall.db", null, 1);
        this.logger = logger;
    }

    public Uri insertAlarm(ContentValues alarm) {
        SQLiteDatabase db = getWritableDatabase();

        // The "message" column lets an empty ContentValues still insert a row, with message set to
        // NULL. insert returns -1 on failure, which the next check turns into an exception.
        long rowId = db.insert("alarms", "message", alarm);
        if (rowId < 0) {
            throw new SQLException("Failed to insert row");
        }
        logger.log("Added alarm rowId = " + rowId);
        // For example, rowId 5 gives the contract's base URI with "/5" appended.
        return ContentUris.withAppendedId(AlarmContract.getContentUri(), rowId);
    }

    public void clearHistory() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row but keeps the table. AUTOINCREMENT ids keep
        // counting up from the last id used.
        db.delete("History", null, null);
    }

    public List<HistoryEntry> loadHistory() {
        List<HistoryEntry> list = new ArrayList<HistoryEntry>();
        SQLiteDatabase db = this.getWritableDatabase();
        // With no ORDER BY, the rows come back in whatever order SQLite chooses.
        Cursor entities = db.rawQuery("SELECT * FROM History", null);
        try {
            while (entities.moveToNext()) {
                // Columns are looked up by name, so the schema's column order (image before
                // number) does not matter here.
                HistoryEntry historyEntity = new HistoryEntry(entities.getInt(entities.getColumnIndex("id")),
                        entities.getString(entities.getColumnIndex("name")),
                        entities.getString(entities.getColumnIndex("number")),
                        entities.getString(entities.getColumnIndex("image")),
                        entities.getString(entities.getColumnIndex("day")),
                        entities.getString(entities.getColumnIndex("time_call")));
                list.add(historyEntity);
            }
        } finally {
            if (entities != null && !entities.isClosed()) {
                // The database is closed along with the cursor, so the next getWritableDatabase
                // call opens it again.
                entities.close();
                db.close();
            }
        }
        return list;
    }

    public void insertHistory(HistoryEntry historyEntry) {
        SQLiteDatabase database = this.getWritableDatabase();
        // No id is put, so SQLite assigns the next AUTOINCREMENT value and any id in historyEntry
        // is ignored.
        ContentValues values = new ContentValues();
        values.put("name", historyEntry.getName());
        values.put("number", historyEntry.getNumber());
        values.put("image", historyEntry.getImage());
        values.put("day", historyEntry.getDay());
        values.put("time_call", historyEntry.getTimeCall());
        database.insert("History", null, values);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE alarms (_id INTEGER PRIMARY KEY,hour INTEGER, minutes INTEGER, daysofweek INTEGER, alarmtime INTEGER, enabled INTEGER, vibrate INTEGER, message TEXT, alert TEXT, prealarm INTEGER, state STRING);");
        // The seed row is an alarm at 00:00 that is disabled, with vibrate 1, no repeat days and
        // empty text fields.
        db.execSQL("INSERT INTO alarms (hour, minutes, daysofweek, alarmtime, enabled, vibrate, message, alert, prealarm, state) VALUES "
                + "(00,00,0,0, 0, 1, '', '', 0, '');");

        db.execSQL(
                "CREATE TABLE History (id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR, image VARCHAR, number VARCHAR, day VARCHAR, time_call VARCHAR)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        logger.log("Upgrading alarms database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        // All alarm and History rows are lost here. onCreate then rebuilds both tables and re-adds
        // the seed row.
        db.execSQL("DROP TABLE IF EXISTS alarms");
        db.execSQL("DROP TABLE IF EXISTS History");
        onCreate(db);
    }
}
