/*
 * Checks the rules around the countdown call: which timer choices exist and how each is stored and
 * labelled, what cancelling or destroying the screen does mid-countdown, how the alarm store
 * reports row changes and clears the fired alarm, and how a missing overlay permission is asked
 * for. alarmManager is the shadow of the system alarm service the app schedules through;
 * enabledColumn, query and row reach the alarm rows straight through the content provider; idle
 * moves looper time forward so countdowns advance predictably.
 */
package com.galrinor.game.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import app.alarms.IAlarmsManager;
import app.lib.common.events.AlarmEvent;
import app.prefs.AppPrefs;

import com.galrinor.game.R;
import com.galrinor.game.configuration.Store;
import com.galrinor.game.model.CallItem;
import com.galrinor.game.persistance.AlarmContract;

import io.reactivex.observers.TestObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The rules of the countdown call: timer labels, cancel, the fired alarm, the alarm provider, the overlay permission. */
@RunWith(RobolectricTestRunner.class)
public class CountdownRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarmManager = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void keyguardPermissionGrantedAtInstall() {
        // Granted before each test, as it would be at install.
        shadowOf(app).grantPermissions("android.permission.DISABLE_KEYGUARD");
    }

    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stop();
    }

    @Test
    public void eachTimerChoiceIsStoredInMillisAndLabelledOnTheMainScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // With the default manufacturer the Timer screen hides t6.
        assertEquals(View.GONE, Robolectric.buildActivity(TimerActivity.class).setup().get().findViewById(R.id.t6).getVisibility());
        // From here the manufacturer is "samsung", and t7 then shows on every newly built Timer
        // screen.
        ShadowBuild.setManufacturer("samsung");
        int[] buttons = {R.id.t2, R.id.t3, R.id.t4, R.id.t5, R.id.t6, R.id.t7, R.id.t1};
        // Parallel arrays: the choice at index i stores millis[i] and shows labels[i]; t1 is the
        // immediate call, 0 ms and "NOW".
        int[] millis = {10000, 30000, 60000, 300000, 900000, 1800000, 0};
        String[] labels = {"10s", "30s", "1min", "5min", "15min", "30min", "NOW"};
        for (int i = 0; i < buttons.length; i++) {
            // The main screen is stopped while the Timer screen is in front and restarted after
            // Save, so its label is read after a reload.
            main.pause().stop();
            TimerActivity timer = Robolectric.buildActivity(TimerActivity.class).setup().get();
            assertEquals(View.VISIBLE, timer.findViewById(R.id.t7).getVisibility());
            timer.findViewById(buttons[i]).performClick();
            timer.findViewById(R.id.save).performClick();
            assertEquals(millis[i], AppPrefs.getCountDownTimer(app));
            main.restart().start().resume();
            assertEquals(labels[i], ((TextView) main.get().findViewById(R.id.stateT)).getText().toString());
        }
        // Reopened, the screen checks the stored choice; Cancel closes without storing.
        AppPrefs.setCountDownTimer(app, 60000);
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class).setup().get();
        // 60000 ms matches t4, the 1min choice.
        assertTrue(((RadioButton) timer.findViewById(R.id.t4)).isChecked());
        timer.findViewById(R.id.t5).performClick();
        timer.findViewById(R.id.cancel).performClick();
        assertTrue(timer.isFinishing());
        assertEquals(60000, AppPrefs.getCountDownTimer(app));
    }

    @Test
    public void cancelDuringTheCountdownStopsItDisablesTheAlarmAndNoCallComes() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = mainWithTenSeconds().get();
        TextView label = main.findViewById(R.id.stateT);
        TextView start = main.findViewById(R.id.btnStar);
        // Subscribes before the tap so the cancel event is captured.
        TestObserver<AlarmEvent> events = AlarmEvent.events().test();

        start.performClick();
        // Start is disabled right after the tap and enabled again 3 s later, now acting as cancel.
        assertFalse(start.isEnabled());
        idle(3000);
        assertTrue(start.isEnabled());
        assertEquals("7s", label.getText().toString());
        // The running countdown is bold, and reads 7s after 3 s.
        assertEquals(Typeface.DEFAULT_BOLD, label.getTypeface());
        assertEquals(1, alarmManager.getScheduledAlarms().size());

        // The second tap cancels: label back to 10s in the normal typeface, no alarm left, run
        // flag cleared, alarm row 1 holding enabled 0, and a Cancelled event with id 1.
        start.performClick();
        assertEquals("10s", label.getText().toString());
        assertEquals(Typeface.DEFAULT, label.getTypeface());
        assertEquals(main.getString(R.string.text_btn_fakecall), start.getText().toString());
        assertEquals(0, alarmManager.getScheduledAlarms().size());
        assertFalse(AppPrefs.isRunTimerFakecall(app));
        assertEquals(0, enabledColumn(1));
        assertEquals(1, ((AlarmEvent.Cancelled) events.values().get(0)).getId());
        // 15 s later, well past the 10 s, the label has not moved and no call screen was started.
        idle(15000);
        assertEquals("10s", label.getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        events.dispose();
    }

    @Test
    public void aScreenDestroyedDuringTheCountdownStopsItsTicks() {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> main = mainWithTenSeconds();
        TextView label = main.get().findViewById(R.id.stateT);
        main.get().findViewById(R.id.btnStar).performClick();
        idle(3000);
        // Once the screen is destroyed its ticks stop, so 2 s later the label still reads 7s.
        main.pause().stop().destroy();
        idle(2000);
        assertEquals("7s", label.getText().toString());
    }

    @Test
    public void storeEmitsEachRowChangeAndTheFiredAlarmEndsDisabled() {
        Store store = KoinJavaComponent.get(Store.class);
        IAlarmsManager alarms = KoinJavaComponent.get(IAlarmsManager.class);
        // The store gives its current list on subscription; its only row, the seed, starts
        // disabled.
        TestObserver<List<CallItem>> rows = store.alarms().test();
        CallItem seed = rows.values().get(0).get(0);
        assertEquals(1, rows.values().get(0).size());
        assertFalse(seed.isEnabled());

        AppPrefs.setCountDownTimer(app, 30000);
        AppPrefs.setRunTimerFakecall(app, true);
        long before = System.currentTimeMillis();
        // With a 30 s timer and the run flag set, enabling emits a second list whose row is
        // enabled and due 30 s from now, and schedules one system alarm.
        alarms.enable(seed, true);
        CallItem enabled = rows.values().get(1).get(0);
        assertTrue(enabled.isEnabled());
        assertEquals(before + 30000, enabled.getCalendar().getTimeInMillis(), 1000);
        assertEquals(1, alarmManager.getScheduledAlarms().size());

        // Firing emits a third list with the row disabled, writes enabled 0 to the database and
        // clears the run flag.
        alarmManager.fireAlarm(alarmManager.getScheduledAlarms().get(0));
        idle(100);
        assertFalse(rows.values().get(2).get(0).isEnabled());
        assertEquals(0, enabledColumn(seed.getId()));
        assertFalse(AppPrefs.isRunTimerFakecall(app));

        ContentValues values = new ContentValues();
        values.put("enabled", 1);
        // Row 2 does not exist: the update changes 0 rows and a query for it is empty.
        assertEquals(0, app.getContentResolver().update(row(2), values, null, null));
        try (Cursor none = query(2)) {
            assertEquals(0, none.getCount());
        }
    }

    @Test
    public void withoutOverlayPermissionStartAsksForItFirst() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = mainWithTenSeconds().get();
        View start = main.findViewById(R.id.btnStar);

        // Without overlay permission Start shows a dialog first; Cancel closes it, starts nothing
        // and schedules no alarm.
        start.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(0, alarmManager.getScheduledAlarms().size());

        // 600 ms of looper time pass before the second tap.
        idle(600);
        start.performClick();
        dialog = ShadowDialog.getLatestDialog();
        // OK opens the system overlay settings for this package as a start-for-result request.
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", request.intent.getAction());
        assertEquals("package:" + app.getPackageName(), request.intent.getDataString());

        // Both results have code 0, so the outcome follows canDrawOverlays: still denied gives the
        // permission_denied toast and no alarm; granted schedules the alarm and sets the run flag.
        shadowOf(main).receiveResult(request.intent, 0, null);
        assertEquals(main.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertEquals(0, alarmManager.getScheduledAlarms().size());

        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(request.intent, 0, null);
        assertEquals(1, alarmManager.getScheduledAlarms().size());
        assertTrue(AppPrefs.isRunTimerFakecall(app));
    }

    private ActivityController<MainActivity> mainWithTenSeconds() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The timer is set after setup, then pause and resume make the screen read it before its
        // label is checked.
        AppPrefs.setCountDownTimer(app, 10000);
        main.pause().resume();
        idle(100);
        return main;
    }

    private int enabledColumn(int id) {
        try (Cursor row = query(id)) {
            // Fails when the row is missing rather than reading from an empty cursor.
            assertTrue(row.moveToFirst());
            return row.getInt(row.getColumnIndexOrThrow("enabled"));
        }
    }

    private Cursor query(int id) {
        // Selects by _id with a bound argument over the contract's projection; the caller closes
        // the cursor.
        return app.getContentResolver().query(AlarmContract.getContentUri(), AlarmContract.projection,
                "_id = ?", new String[]{String.valueOf(id)}, null);
    }

    private static Uri row(int id) {
        // The contract's uri with the id appended addresses that single row.
        return ContentUris.withAppendedId(AlarmContract.getContentUri(), id);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
