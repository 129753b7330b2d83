/*
 * Runs the whole fake-call flow under Robolectric with real pixels. It prepares a camera with a
 * flash, media for the ringtone and the voice, a granted storage permission and preferences. Then
 * it enters a name and phone on MainActivity, follows the started FakecallActivity, answers by
 * dragging, toggles speaker and mute, ends the call, and checks the saved history row and the
 * result page. Time moves only through idle, so every timed check depends on the simulated
 * milliseconds passed. The helpers text, drag and idle are package-visible statics that
 * CallRulesTest imports.
 */
package com.galrinor.game.alert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.*;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.*;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import app.prefs.AppPrefs;

import com.galrinor.game.Singletons;
import com.galrinor.game.R;
import com.galrinor.game.Screens;
import com.galrinor.game.model.HistoryEntry;
import com.galrinor.game.persistance.AlarmDatabaseHelper;
import com.galrinor.game.presenter.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.*;

/** Call now: Start on the main screen rings the call screen; it is answered, ended and saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallNowTest {
    /** CallFeedbackPlayer keeps the first Application (and its cameras); Robolectric makes one per test. */
    @Before
    public void freshPlayer() throws Exception {
        // The player is rebuilt on its next getInstance with this test's Application and camera.
        Singletons.clear(CallFeedbackPlayer.class);
    }

    @After
    public void stopKoin() {
        // The global Koin context is stopped after each test, so the next test begins with none.
        GlobalContext.INSTANCE.stop();
    }

    @Test
    public void startRingsAndTheCallIsAnsweredEndedAndSaved() throws Exception {
        var app = RuntimeEnvironment.getApplication();
        var cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        var flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Camera "0" reports a flash, which lets the torch be switched. The callback records each
        // torch state in order.
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", flash);
        List<Boolean> torch = new ArrayList<>();
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override public void onTorchModeChanged(String id, boolean on) { torch.add(on); }
        }, null);
        Uri tone = Uri.parse("content://media/internal/audio/media/7"), voice = Uri.parse("content://media/external/audio/media/9");
        // The system ringtone points at tone. Both URIs get 60 000 ms of media info so the shadow
        // player can prepare and play them.
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, tone.toString());
        for (Uri uri : new Uri[]{tone, voice}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        List<MediaPlayer> players = new ArrayList<>();
        // Players are recorded in creation order: index 0 is created while the call screen rings,
        // and index 1 is the voice played after answering.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE");
        // "mom_uri" is a preset picture key. Turning voice on with voice's URI makes answering
        // play that recording.
        AppPrefs.setUriImage(app, "mom_uri");
        AppPrefs.setVoice(app, true);
        AppPrefs.setUriMedia(app, voice.toString());

        var main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        ((EditText) main.findViewById(R.id.name)).setText("Ann");
        ((EditText) main.findViewById(R.id.phone)).setText("555 0100");
        main.findViewById(R.id.btnStar).performClick();
        // The Start click launches the call screen through the application, so the intent is read
        // from the app's shadow.
        var next = shadowOf(app).getNextStartedActivity();
        assertEquals(FakecallActivity.class.getName(), next.getComponent().getClassName());

        var controller = Robolectric.buildActivity(FakecallActivity.class, next).setup();
        var call = controller.get();
        ImageView picture = call.findViewById(R.id.img_profile);
        // The picture arrives off the main thread, so the loop sleeps 50 ms of real time up to 100
        // times (about 5 s) and drains the looper until a drawable appears.
        for (int i = 0; i < 100 && picture.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle(0);
        }
        idle(500);
        assertEquals("Ann 555 0100", text(call, R.id.name) + " " + text(call, R.id.phone));
        assertNotNull(picture.getDrawable());
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        // Ringing started a 1000 ms vibration.
        assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(torch.contains(true));
        Screens.save(call.getWindow().getDecorView(), "CallNow-ringing");

        // A 60 px drag to the right (x 100 to 160) answers the call, which is within the 30 to 400
        // px range CallRulesTest checks.
        drag(call.findViewById(R.id.listen), 100, 160);
        // 3100 ms lets the call timer pass 3 s, which is shown as "00:03".
        idle(3100);
        assertFalse(CallFeedbackPlayer.getInstance(call).isPlaying());
        assertEquals(View.VISIBLE, call.findViewById(R.id.txtState).getVisibility());
        // Answering takes a wake lock, which ending the call releases.
        var wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        assertEquals("00:03", text(call, R.id.totalTimer));
        assertTrue(players.get(1).isPlaying());
        Screens.save(call.getWindow().getDecorView(), "CallNow-answered");

        call.findViewById(R.id.volume).performClick();
        call.findViewById(R.id.muted).performClick();
        // icon reads the resource the drawable was created from, so each click is checked by which
        // icon it leaves showing.
        assertEquals(R.drawable.ic_speaker_on, icon(call, R.id.isVolume));
        assertEquals(R.drawable.ic_muted_on, icon(call, R.id.icMuted));
        call.findViewById(R.id.end).performClick();
        assertFalse(players.get(1).isPlaying());
        assertFalse(wakeLock.isHeld());
        // After ending, the state text shows the end-call string and the total stays at the
        // answered time, 00:03.
        assertEquals(call.getString(R.string.state_end_call) + " 00:03", text(call, R.id.txtTimer) + " " + text(call, R.id.totalTimer));
        idle(1000);
        // The screen finishes after a delay. CallRulesTest places it between 900 and 1100 ms.
        assertTrue(call.isFinishing());
        var page = shadowOf(call).getNextStartedActivity();
        assertEquals(FirstCallResultActivity.class.getName(), page.getComponent().getClassName());
        controller.pause().stop().destroy();

        // The history is read only after the screen has been destroyed. The day is stored as
        // D/M/YYYY without zero padding, and the month gets +1 because Calendar months start at 0.
        List<HistoryEntry> rows = new AlarmDatabaseHelper(app, null).loadHistory();
        HistoryEntry row = rows.get(0);
        Calendar today = Calendar.getInstance();
        assertEquals(1, rows.size());
        assertEquals("Ann|555 0100|mom_uri|00:03|" + today.get(Calendar.DATE) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.YEAR),
                row.getName() + "|" + row.getNumber() + "|" + row.getImage() + "|" + row.getTimeCall() + "|" + row.getDay());

        var result = Robolectric.buildActivity(FirstCallResultActivity.class, page).setup().get();
        result.findViewById(R.id.btn_ok).performClick();
        assertTrue(result.isFinishing());
    }

    private static int icon(Activity activity, int id) {
        // The shadow of the drawable reports the resource id it was inflated from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void drag(View button, int fromX, int toX) {
        // Sends DOWN, MOVE and UP at y 0 with event times 0, 10 and 20 ms. Only x changes, so the
        // drag distance is toX minus fromX.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 0, 0));
    }

    static void idle(long millis) {
        // Runs the main looper's tasks due within millis of simulated time. idle(0) runs only
        // those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
