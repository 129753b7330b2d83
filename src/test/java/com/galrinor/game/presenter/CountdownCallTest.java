/*
 * Follows one countdown call end to end: the main screen opens the Timer screen, the 10-second
 * choice is saved, Start schedules a system alarm and counts the label down, and firing that alarm
 * starts the call screen and resets the main screen for another run. Time moves only through idle,
 * which advances the paused main looper clock, so label values and the alarm's trigger time are
 * predictable.
 */
package com.galrinor.game.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galrinor.game.R;
import com.galrinor.game.alert.FakecallActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

/** A call after a countdown, from the Timer screen through the system alarm to the call screen. */
@RunWith(RobolectricTestRunner.class)
public class CountdownCallTest {
    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stop();
    }

    @Test
    public void tenSecondTimerThenStartRingsTheCallThroughTheSystemAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        // Overlay permission is granted, so Start schedules at once instead of asking first.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions("android.permission.DISABLE_KEYGUARD");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle(100);

        main.findViewById(R.id.selectT).performClick();
        Intent toTimer = shadowOf(main).getNextStartedActivity();
        assertEquals(TimerActivity.class.getName(), toTimer.getComponent().getClassName());
        // The main screen is stopped while the Timer screen is in front and restarted after Save,
        // so it reloads and shows "10s".
        controller.pause().stop();
        TimerActivity timer = Robolectric.buildActivity(TimerActivity.class, toTimer).setup().get();
        // t2 is the 10-second choice.
        timer.findViewById(R.id.t2).performClick();
        timer.findViewById(R.id.save).performClick();
        assertTrue(timer.isFinishing());
        controller.restart().start().resume();
        idle(100);
        TextView label = main.findViewById(R.id.stateT);
        assertEquals("10s", label.getText().toString());

        long before = System.currentTimeMillis();
        main.findViewById(R.id.btnStar).performClick();
        // After 3 s of looper time the label reads 7s and the button offers cancel.
        idle(3000);
        assertEquals(main.getString(R.string.btn_cancel_dialog_timer), ((TextView) main.findViewById(R.id.btnStar)).getText().toString());
        assertEquals("7s", label.getText().toString());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // The alarm is due 10 s after the tap; the 1 s tolerance covers the gap between reading
        // the clock and the tap.
        assertEquals(before + 10000, alarm.triggerAtTime, 1000);

        idle(7000);
        // Fired after 7 more seconds, the alarm starts the call screen from the application and
        // leaves none scheduled.
        alarms.fireAlarm(alarm);
        idle(100);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertNotNull(call);
        assertEquals(FakecallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(0, alarms.getScheduledAlarms().size());

        idle(1000);
        // A second later label and button are back to their idle state, and Start schedules a new
        // alarm.
        assertEquals("10s", label.getText().toString());
        assertEquals(main.getString(R.string.text_btn_fakecall), ((TextView) main.findViewById(R.id.btnStar)).getText().toString());
        main.findViewById(R.id.btnStar).performClick();
        idle(100);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    private static void idle(long millis) {
        // Advances the main looper clock by millis and runs whatever becomes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
