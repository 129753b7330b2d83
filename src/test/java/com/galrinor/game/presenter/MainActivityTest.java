/*
 * Drives the real launch path under Robolectric: the package's launcher intent starts the splash
 * screen, and the main looper is advanced past its delay. The intent the splash then started is
 * used to build the main screen. Its form, timer label, voice state and drawer toggle are then
 * checked. Koin's global context is stopped after each test so no test inherits one from the test
 * before.
 */
package com.galrinor.game.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galrinor.game.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stop();
    }

    @Test
    public void launchedMainScreenShowsTheCallFormTimerVoiceAndDrawerToggle() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Runs queued main-thread tasks for 3.4 s of simulated time, past the three-second splash
        // delay, so the splash has already started its next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Built from the very intent the splash sent, so any extras it carries reach MainActivity
        // as in a real launch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        assertEquals(View.VISIBLE, main.<EditText>findViewById(R.id.name).getVisibility());
        assertEquals(View.VISIBLE, main.<EditText>findViewById(R.id.phone).getVisibility());
        TextView start = main.findViewById(R.id.btnStar);
        assertEquals(main.getString(R.string.text_btn_fakecall), start.getText().toString());
        assertTrue(start.isShown());
        // With no countdown stored, the timer label reads NOW, the same text that Reset to
        // defaults restores.
        assertEquals("NOW", main.<TextView>findViewById(R.id.stateT).getText().toString());
        assertEquals(main.getString(R.string.state_tab_item_speaking_no), main.<TextView>findViewById(R.id.state).getText().toString());
        // The drawer toggle appears as the toolbar's navigation icon, so a null icon means no
        // toggle was attached.
        assertNotNull(main.<Toolbar>findViewById(R.id.toolbar).getNavigationIcon());
    }
}
