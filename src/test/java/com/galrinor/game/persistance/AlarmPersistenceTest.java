/*
 * Tests the alarm database helper and the loader that reads alarms through the content resolver.
 * It covers insert results and sort order, what an upgrade leaves in each table, and how the
 * loader retries against a provider that always fails. The retry test swaps RxJava's computation
 * scheduler for a TestScheduler so a minute of retries runs at once. tearDown resets the RxJava
 * plugins so later tests get real schedulers again.
 */
package com.galrinor.game.persistance;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import app.logging.Logger;
import com.galrinor.game.model.AlarmMapper;
import com.galrinor.game.model.CallItem;
import com.galrinor.game.model.HistoryEntry;
import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import java.util.*;
import java.util.concurrent.TimeUnit;
import org.junit.*;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class AlarmPersistenceTest {
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * The loader queries the content resolver and turns rows into CallItem objects with
     * AlarmMapper.
     */
    final AlarmListLoader loader = new AlarmListLoader(context.getContentResolver(), new AlarmMapper());

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        GlobalContext.INSTANCE.stop();
    }

    @Test
    public void insertedRowsComeBackByHourThenMinutes() {
        AlarmDatabaseHelper helper = new AlarmDatabaseHelper(context, new Logger("test", Logger.LogLevel.DBG));
        Uri uri = null;
        for (int[] time : new int[][]{{9, 30}, {7, 45}, {7, 5}}) {
            ContentValues values = new ContentValues();
            values.put("hour", time[0]);
            values.put("minutes", time[1]);
            // Each insert returns the alarm's content URI, ending in the new row id.
            uri = helper.insertAlarm(values);
        }
        // row 1 is the seed row (0:00) of a new database
        assertEquals(Uri.parse("content://com.galrinor.game.alarms/alarms/4"), uri);

        List<String> times = new ArrayList<>();
        // blockingGet waits for the loader's list. Rows sort numerically by hour and then minutes,
        // so 7:5 comes before 7:45.
        for (CallItem call : loader.loadAlarms().blockingGet()) times.add(call.getHour() + ":" + call.getMinutes());
        assertEquals(Arrays.asList("0:0", "7:5", "7:45", "9:30"), times);
    }

    @Test
    public void anUpgradeStartsBothTablesAnew() {
        AlarmDatabaseHelper helper = new AlarmDatabaseHelper(context, new Logger("test", Logger.LogLevel.DBG));
        // An empty ContentValues still inserts a row.
        helper.insertAlarm(new ContentValues());
        helper.insertHistory(new HistoryEntry(0, "Ann", "1", null, "3/5/2024", "00:42"));
        SQLiteDatabase db = helper.getWritableDatabase();
        // Calling onUpgrade directly leaves alarms with one row (the seed row again) and History
        // with none, so neither table keeps its earlier rows.
        helper.onUpgrade(db, 1, 2);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "alarms"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "History"));
    }

    public static class FailingProvider extends AlarmProvider {
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // Every query fails, so the loader never gets a cursor.
            throw new IllegalStateException("database locked");
        }
    }

    @Test
    public void aQueryThatKeepsFailingIsRetriedForAMinuteThenGivesAnEmptyList() {
        TestScheduler time = new TestScheduler();
        // Every request for the computation scheduler returns the test scheduler, so the loader's
        // delays pass only with advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> time);
        // The provider is registered under the alarm authority, so the loader's queries reach
        // FailingProvider.
        Robolectric.buildContentProvider(FailingProvider.class).create(AlarmContract.AUTHORITY);

        TestObserver<List<CallItem>> result = loader.loadAlarms().test();
        time.advanceTimeBy(30, TimeUnit.SECONDS);
        // After 30 s nothing has been emitted because it is still retrying. Past 60 s in total, it
        // emits an empty list rather than an error.
        result.assertNoValues();
        time.advanceTimeBy(31, TimeUnit.SECONDS);
        result.assertValue(List::isEmpty);
    }
}
