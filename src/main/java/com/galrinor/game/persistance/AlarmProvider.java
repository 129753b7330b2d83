/*
 * Exposes one SQLite table through a ContentProvider. A UriMatcher classifies each URI as either
 * the whole table or a single numeric row. Each operation accepts only the URI shape it supports
 * and throws IllegalArgumentException for any other. The helper is built once in onCreate, and
 * every operation gets its database from it; inserts go through the helper's insertAlarm.
 */
package com.galrinor.game.persistance;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.galrinor.game.configuration.ServiceLocator;

/**
 * Serves the alarms table of AlarmDatabaseHelper under AlarmContract's content URI: queries read
 * the whole table (alarms), updates write one row (alarms/#). Changes are announced on the URI
 * that was written.
 */
public class AlarmProvider extends ContentProvider {
    private static final int ALARMS = 1;
    private static final int ALARM_ID = 2;
    /**
     * NO_MATCH makes match() return -1 for every URI not added below, and each method turns that
     * result into an exception.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AlarmContract.AUTHORITY, "alarms", ALARMS);
        // The # wildcard matches only a numeric segment, so alarms/5 gives ALARM_ID while
        // alarms/abc matches nothing.
        URI_MATCHER.addURI(AlarmContract.AUTHORITY, "alarms/#", ALARM_ID);
    }

    private AlarmDatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        // The helper is built here rather than in a constructor because the provider's context is
        // only attached before onCreate runs; returning true reports a successful load.
        databaseHelper = new AlarmDatabaseHelper(getContext(), ServiceLocator.lazyLogger("AlarmProvider").getValue());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Single-row reads are refused: a query on alarms/5 throws, so callers query the table and
        // filter with their own selection.
        if (URI_MATCHER.match(uri) != ALARMS) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // groupBy and having are always null; the caller's projection, selection, arguments and
        // sort order pass straight through.
        return db.query("alarms", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case ALARMS:
                return "vnd.android.cursor.dir/alarms";
            case ALARM_ID:
                return "vnd.android.cursor.item/alarms";
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (URI_MATCHER.match(uri) != ALARMS) {
            throw new IllegalArgumentException("Cannot insert into URL: " + uri);
        }
        // The URI that insertAlarm returns is both announced to observers and handed back to the
        // caller.
        Uri newUri = databaseHelper.insertAlarm(values);
        getContext().getContentResolver().notifyChange(newUri, null);
        return newUri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (URI_MATCHER.match(uri) != ALARM_ID) {
            throw new IllegalArgumentException("Cannot update URL: " + uri);
        }
        // The id from the URI is ANDed with any caller selection and bound as an argument. For
        // example, "enabled = ?" with [1] on alarms/5 becomes "(enabled = ?) AND (_id = ?)" with
        // [1, 5].
        selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
        selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                new String[]{String.valueOf(ContentUris.parseId(uri))});
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int count = db.update("alarms", values, selection, selectionArgs);
        // The change is announced even when count is 0, that is, when no row had that id.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Alarm rows are never deleted: the app keeps its one seed row.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Cannot delete URL: " + uri);
    }
}
