/*
 * Starts whichever activity the manifest declares as launcher and advances the main looper 3.4
 * simulated seconds. It then checks that the main screen was started and that the launch counter
 * read by AppPrefs.getNumberGoHome went from none to 1. Koin's global context is stopped
 * afterwards so the next test starts without it.
 */
package com.galrinor.game.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.prefs.AppPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stop();
    }

    @Test
    public void launcherCountsTheLaunchAndOpensTheMainScreenAfterThreeSeconds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        // Passes the three-second splash delay with time to spare for whatever it posts
        // afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, AppPrefs.getNumberGoHome(splash));
    }
}
