/*
 * Pins down the call screen's rules one at a time. They cover the drag ranges for answering and
 * rejecting (reversed for Arabic), the result page after the first rejection only, the 40-second
 * hang-up, duration text, which alarm events close the screen, how players are released or
 * replaced, and the ringer reminder on the main screen. It reuses CallNowTest's helpers and its
 * singleton reset. Since the default locale is JVM-wide, it is restored after each test, and Koin
 * is stopped.
 */
package com.galrinor.game.alert;

import static com.galrinor.game.alert.CallNowTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.lib.common.events.AlarmEvent;
import app.prefs.AppPrefs;

import com.galrinor.game.R;
import com.galrinor.game.presenter.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.*;

/** The rules the call screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class CallRulesTest {
    private final Locale locale = Locale.getDefault();

    @Before
    public void freshPlayer() throws Exception {
        // Each test starts with a CallFeedbackPlayer rebuilt for its own Application.
        new CallNowTest().freshPlayer();
    }

    @After
    public void stopKoin() {
        Locale.setDefault(locale);
        GlobalContext.INSTANCE.stop();
    }

    private static ActivityController<FakecallActivity> ring() {
        // The screen is built with no intent, so it rings without caller data from MainActivity.
        return Robolectric.buildActivity(FakecallActivity.class).setup();
    }

    private static boolean answered(FakecallActivity call) {
        // An answered call makes txtState visible.
        return call.findViewById(R.id.txtState).getVisibility() == View.VISIBLE;
    }

    private static boolean ended(FakecallActivity call) {
        return call.getString(R.string.state_end_call).equals(text(call, R.id.txtTimer));
    }

    /** The next activity started anywhere in the app (Robolectric keeps one list). */
    private static String started() {
        var next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Each call consumes one entry from Robolectric's list, and null means nothing more was
        // started.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void listenAnswersOnADragOf30To400PxRightOrLeftInArabic() {
        var call = ring().get();
        View listen = call.findViewById(R.id.listen);
        // A 29 px drag (100 to 129) is too short and a 401 px drag (100 to 501) is too long. 30 px
        // answers.
        drag(listen, 100, 129);
        drag(listen, 100, 501);
        assertFalse(answered(call));
        drag(listen, 100, 130);
        assertTrue(answered(call));

        // In Arabic the direction is reversed: 100 px to the right no longer answers, 401 px to
        // the left does not, and 400 px to the left does.
        Locale.setDefault(new Locale("ar"));
        call = ring().get();
        listen = call.findViewById(R.id.listen);
        drag(listen, 100, 200);
        drag(listen, 500, 99);
        assertFalse(answered(call));
        drag(listen, 500, 100);
        assertTrue(answered(call));
    }

    @Test
    public void cancelRejectsOnADragOf30To400PxLeftAndOnlyTheFirstCallOpensTheResultPage() {
        var first = ring();
        var call = first.get();
        View cancel = call.findViewById(R.id.cancel);
        // Cancel needs a leftward drag: 29 px and 401 px do nothing, and 400 px (500 to 100)
        // rejects.
        drag(cancel, 500, 471);
        drag(cancel, 500, 99);
        assertFalse(ended(call));
        drag(cancel, 500, 100);
        assertTrue(ended(call));
        // Rejecting hides item1 and footer and adds one to the stored cancel count.
        assertEquals(View.GONE, call.findViewById(R.id.item1).getVisibility());
        assertEquals(View.GONE, call.findViewById(R.id.footer).getVisibility());
        assertEquals(1, AppPrefs.getCountCancelCall(call));
        // The screen finishes between 900 and 1100 ms after rejecting.
        idle(900);
        assertFalse(call.isFinishing());
        idle(200);
        assertTrue(call.isFinishing());
        // The first rejection ever opens the result page.
        assertEquals(FirstCallResultActivity.class.getName(), started());
        first.pause().stop().destroy();

        call = ring().get();
        // A 30 px drag to the left makes the second rejection. The count becomes 2, the screen
        // still finishes, but no page is started.
        drag(call.findViewById(R.id.cancel), 500, 470);
        assertEquals(2, AppPrefs.getCountCancelCall(call));
        idle(1000);
        assertTrue(call.isFinishing());
        assertNull(started());
    }

    @Test
    public void aScreenLeftAfterItsFirstSecondThenDestroyedStopsItsDotsAndNeverHangsUp() throws Exception {
        var controller = ring();
        ViewGroup dots = controller.get().findViewById(R.id.avi);
        // A real 1.1 s sleep passes the screen's first second on the wall clock, not on
        // Robolectric's clock, before the screen is destroyed.
        Thread.sleep(1100);
        controller.pause().stop().destroy();
        Set<Integer> counts = new HashSet<>();
        // The dots view's child count is sampled every 100 ms of looper time. A single distinct
        // value means nothing changes it after destroy.
        for (int i = 0; i < 10; i++) {
            idle(100);
            counts.add(dots.getChildCount());
        }
        assertEquals(1, counts.size());
        // 41 s is past the 40 s hang-up, and still nothing is started from the destroyed screen.
        idle(41_000);
        assertNull(started());
    }

    @Test
    public void severalMovesInOneDragAnswerOnceAndTheVoiceIsReleasedWithTheScreen() {
        var app = RuntimeEnvironment.getApplication();
        AppPrefs.setVoice(app, true);
        AppPrefs.setUriMedia(app, "content://media/external/audio/media/9");
        // Every data source gets default media info, so any URI can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        List<MediaPlayer> voices = new ArrayList<>();
        var controller = ring();
        // The listener is set after ring(), so the player made while ringing is not recorded and
        // voices holds only later players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> voices.add(player));
        View listen = controller.get().findViewById(R.id.listen);
        // DOWN and two MOVEs of 50 and 60 px, with no UP. The first move past 30 px answers, and
        // the second must not start another voice.
        listen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 0, 0));
        listen.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 0, 0));
        listen.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 160, 0, 0));
        idle(0);
        assertEquals(1, voices.size());
        assertTrue(voices.get(0).isPlaying());
        controller.pause().stop().destroy();
        // Destroying the screen released the voice player, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(voices.get(0)).getState());
    }

    @Test
    public void aCustomToneStartedAgainStopsThePlayerBefore() {
        var app = RuntimeEnvironment.getApplication();
        AppPrefs.setDefaultRingtone(app, "content://media/internal/audio/media/7");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        List<MediaPlayer> tones = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> tones.add(player));
        CallFeedbackPlayer.getInstance(app).startSound();
        // A second startSound releases the first custom-tone player and plays a new one.
        CallFeedbackPlayer.getInstance(app).startSound();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(tones.get(0)).getState());
        assertTrue(tones.get(1).isPlaying());
    }

    @Test
    public void anUnansweredCallHangsUpAfter40Seconds() {
        // Robolectric's clock moves about 2 s while the screen starts, so time counts from onCreate.
        var controller = Robolectric.buildActivity(FakecallActivity.class).create();
        // Uptime is taken right after create. The idle below subtracts whatever start and resume
        // used up, so the check lands at 39.9 s after onCreate.
        long created = SystemClock.uptimeMillis();
        var call = controller.start().postCreate(null).resume().visible().get();
        idle(39_900 - (SystemClock.uptimeMillis() - created));
        assertFalse(ended(call));
        assertTrue(CallFeedbackPlayer.getInstance(call).isPlaying());
        // 200 ms more crosses 40 s: the call ends unanswered, the sound stops, and the screen
        // finishes within the next second.
        idle(200);
        assertTrue(ended(call));
        assertFalse(CallFeedbackPlayer.getInstance(call).isPlaying());
        idle(1000);
        assertTrue(call.isFinishing());
    }

    @Test
    public void formatDurationWrapsMinutesOnlyWithAnHourPart() {
        // 0 s gives 00:00, 125 gives 02:05 and 3599 gives 59:59. An hour part appears only from
        // 3600, which gives 01:00:00, and 3725 gives 01:02:05.
        assertEquals("00:00 02:05 59:59 01:00:00 01:02:05", String.join(" ", FakecallActivity.formatDuration(0),
                FakecallActivity.formatDuration(125), FakecallActivity.formatDuration(3599),
                FakecallActivity.formatDuration(3600), FakecallActivity.formatDuration(3725)));
    }

    @Test
    public void onlyAnEventForAlarm1ClosesTheCallScreen() {
        for (int kind = 0; kind < 3; kind++) {
            var controller = ring();
            // For each event kind, id 2 leaves the screen open and id 1 finishes it.
            AlarmEvent.post(event(kind, 2));
            assertFalse(controller.get().isFinishing());
            AlarmEvent.post(event(kind, 1));
            assertTrue(controller.get().isFinishing());
            controller.pause().stop().destroy();
        }
    }

    private static AlarmEvent event(int kind, int id) {
        // Kind 0 is Dismissed, 1 is Stopped and 2 is Cancelled.
        return kind == 0 ? new AlarmEvent.Dismissed(id) : kind == 1 ? new AlarmEvent.Stopped(id) : new AlarmEvent.Cancelled(id);
    }

    @Test
    public void ringerNotNormalShowsTheReminderFirstAtMostTwiceADayAndEmptyFieldsTakeTheDefaults() {
        var app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        AppPrefs.setCallName(app, "Bob");
        AppPrefs.setCallPhone(app, "1");
        var main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // After the screen settles, the following loop drains every activity started so far, so
        // started() later sees only what the Start clicks launch.
        idle(1000);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        ((TextView) main.findViewById(R.id.name)).setText("");
        ((TextView) main.findViewById(R.id.phone)).setText("");
        View start = main.findViewById(R.id.btnStar);
        for (int shown = 0; shown < 3; shown++) {
            // The latest dialog is kept so the check can tell whether the click showed a new one.
            var last = ShadowDialog.getLatestDialog();
            start.performClick();
            // The first two clicks show a new reminder and start the call only after ok. The third
            // shows no dialog and starts the call at once.
            if (shown < 2) {
                assertNull(started());
                assertNotSame(last, ShadowDialog.getLatestDialog());
                ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
            } else {
                assertSame(last, ShadowDialog.getLatestDialog());
            }
            assertEquals(FakecallActivity.class.getName(), started());
            idle(600);
        }
        // The emptied fields were replaced by the default name and number and saved.
        assertEquals(main.getString(R.string.text_icmcall_fakecall), AppPrefs.getCallName(app));
        assertEquals(main.getString(R.string.phone_number_icmcall_fakecall), AppPrefs.getCallPhone(app));
        // Moving the last reminder time back 24 hours starts a new day, so the reminder shows
        // again before the call.
        AppPrefs.setLastRingtonePopupTime(app, System.currentTimeMillis() - 24L * 3600 * 1000);
        start.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(started());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(FakecallActivity.class.getName(), started());
        idle(600);
        // The next click shows another reminder, the second of that day.
        var firstOfTheDay = ShadowDialog.getLatestDialog();
        start.performClick();
        assertNotSame(firstOfTheDay, ShadowDialog.getLatestDialog());
        assertNull(started());
    }
}
