/*
 * Walks through the app's screens one by one. Each pass builds the activity named by the current
 * intent, runs the main looper, saves a screenshot, runs the looper again, and then searches the
 * activity's started intents for the first one aimed at the app's own package. The loop ends when
 * an activity starts no such intent, and every other started intent is skipped.
 */
package com.galrinor.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The start: runs the app in its host, Robolectric, from the manifest's launcher intent, follows
 * each activity of the app that the screen starts, and writes a PNG of each screen it reaches to
 * target/screens/. Not a test: run it with `mvn -B -ntp test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        while (intent != null) {
            // The intent's component names the activity class. It is loaded by reflection and
            // checked to be an Activity subclass.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // One second of simulated time runs the tasks the screen posted before it is captured.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Screens.save(activity.getWindow().getDecorView(), screen.getSimpleName());
            // Three more simulated seconds let delayed launches of the next screen run before the
            // search below.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            intent = null;
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                // A component in another package, or an intent with no component, is passed over.
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(context.getPackageName())) {
                    intent = next;
                    break;
                }
            }
        }
    }
}
