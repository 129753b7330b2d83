/*
 * Runs the main screen's voice dialog end to end: turning the voice off, picking stored audio,
 * recording, and text to speech, then answering the call to check that the chosen voice plays or
 * is spoken. speakDialog builds a fresh main screen into the main field, which state(), grant()
 * and answerCall() then read, so it must run first in every test. Permissions are granted by
 * replaying the screen's last request with granted results. MediaStoreModel serves one titled row
 * and deletes the file whose path it was last queried with.
 */
package com.galrinor.game.presenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.*;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.*;
import android.widget.*;
import app.prefs.AppPrefs;
import com.galrinor.game.R;
import com.galrinor.game.Screens;
import com.galrinor.game.alert.FakecallActivity;
import java.io.File;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.*;
import org.robolectric.shadows.util.DataSource;

/** The voice dialog and the voice of an answered call, run from the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceTest {
    final Application app = RuntimeEnvironment.getApplication();
    MainActivity main;

    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stop();
    }

    Dialog speakDialog() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.speak).performClick();
        return ShadowDialog.getLatestDialog();
    }

    String state() {
        return ((TextView) main.findViewById(R.id.state)).getText().toString();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    int grant() {
        // Grants whatever the main screen asked for last and replies with two 0 (granted) results
        // whatever the number of permissions. The request code is returned so callers can check
        // the flow: 111 for media, 333 for recording.
        PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{0, 0});
        return ask.requestCode;
    }

    /** Start, then the listen button dragged 100 px. */
    FakecallActivity answerCall() {
        main.findViewById(R.id.btnStar).performClick();
        FakecallActivity call = Robolectric.buildActivity(FakecallActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View listen = call.findViewById(R.id.listen);
        // Both events sit on the same y and 50 ms apart, so the move is a plain horizontal drag.
        listen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 500, 0));
        listen.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 200, 500, 0));
        // Lets the answered call start its voice before callers inspect it.
        idle();
        return call;
    }

    @Test
    public void noneTurnsTheVoiceOff() {
        // Voice on, with a media label and saved text, so None has something to clear in each.
        AppPrefs.setVoice(app, true);
        AppPrefs.setStateMedia(app, "Song");
        AppPrefs.setTextToSpeak(app, "Hello");
        Dialog dialog = speakDialog();
        dialog.findViewById(R.id.normal).performClick();
        // One assertion covers both: the dialog has closed and the voice is off.
        assertFalse(dialog.isShowing() || AppPrefs.isVoice(app));
        assertEquals("", AppPrefs.getTextToSpeak(app));
        assertEquals(app.getString(R.string.state_tab_item_speaking_no), state());
    }

    @Test
    public void mediaAsksForStorageThenThePickedAudioAndItsTitleAreTheVoice() {
        // Registered so the picked URI resolves to a row whose title becomes the voice label.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreModel());
        speakDialog().findViewById(R.id.media).performClick();
        // Media asks for a permission with request code 111, and once it is granted the audio
        // picker opens with request code 2.
        assertEquals(111, grant());
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2, pick.requestCode);
        Uri song = Uri.parse("content://media/external/audio/media/5");
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(song));
        // The label shows the provider row's title, the URI is stored as the voice, and the voice
        // is turned on.
        assertEquals("Ring ring", state());
        assertEquals(song.toString(), AppPrefs.getUriMedia(app));
        assertTrue(AppPrefs.isVoice(app));
    }

    @Test
    public void closeClosesTheDialog() {
        Dialog dialog = speakDialog();
        dialog.findViewById(R.id.close).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    /** Record chosen, storage granted (333), the recorder opened (request 1), record tapped. */
    ActivityController<AudioRecorderActivity> record() {
        // The microphone is granted up front, so the only request the main screen makes is the one
        // with code 333.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        speakDialog().findViewById(R.id.record).performClick();
        assertEquals(333, grant());
        IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, open.requestCode);
        ActivityController<AudioRecorderActivity> recorder = Robolectric.buildActivity(AudioRecorderActivity.class, open.intent).setup();
        recorder.get().findViewById(R.id.record).performClick();
        return recorder;
    }

    @Test
    public void recordingDoneIsTheVoiceThatTheAnsweredCallPlays() throws Exception {
        MediaPlayer[] last = new MediaPlayer[1];
        // Every data source is reported as playable with default info, so the call can play the
        // recorded file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Keeps the newest player, which after answering is the call's voice player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> last[0] = player);
        AudioRecorderActivity recorder = record().get();
        TextView timer = recorder.findViewById(R.id.timer);
        // The timer counts in real time, so the loop waits up to about three seconds for it to
        // leave 00:00, and it must then read 00:01.
        for (int i = 0; i < 30 && timer.getText().toString().equals("00:00"); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals("00:01", timer.getText().toString());
        Screens.save(recorder.getWindow().getDecorView(), "AudioRecorderActivity-recording");

        recorder.findViewById(R.id.btnDone).performClick();
        assertTrue(recorder.isFinishing());
        Intent result = shadowOf(recorder).getResultIntent();
        String path = result.getStringExtra("pathFile");
        assertTrue(new File(path).exists());
        // The recorder's starting intent tells the main screen which request this result answers,
        // as on a real finish.
        shadowOf(main).receiveResult(recorder.getIntent(), Activity.RESULT_OK, result);
        assertEquals(app.getString(R.string.sound_recorded), state());
        // The stored voice is the raw file path, not a content URI, and the label says a recording
        // is set.
        assertEquals(path, AppPrefs.getUriMedia(app));

        FakecallActivity call = answerCall();
        MediaPlayer voice = last[0];
        // The answered call plays from that same path until the end button stops it.
        assertEquals(DataSource.toDataSource(app, Uri.parse(path)), shadowOf(voice).getDataSource());
        assertTrue(voice.isPlaying());
        call.findViewById(R.id.end).performClick();
        assertFalse(voice.isPlaying());
    }

    @Test
    public void recordingDiscardedIsDeleted() {
        // Registered so the discard finds a media row. The provider then deletes the file whose
        // path the recorder queried with.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreModel());
        ActivityController<AudioRecorderActivity> recorder = record();
        recorder.get().findViewById(R.id.btnDiscard).performClick();
        File file = new File(Environment.getExternalStorageDirectory(), "FC_Record/recordaudio.m4a");
        // The file is still there while the confirmation dialog is open, and it is gone only after
        // ok.
        assertTrue(file.exists());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertFalse(file.exists());
        assertTrue(recorder.get().isFinishing());
        recorder.destroy();
    }

    @Test
    public void textSavedIsSpokenOnTheAnsweredCall() {
        speakDialog().findViewById(R.id.textToSpeak).performClick();
        TextToSpeakActivity screen = Robolectric.buildActivity(TextToSpeakActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Makes the default locale available before init, so the language check passes and speak
        // works, unlike in VoiceRulesTest.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ((EditText) screen.findViewById(R.id.ed)).setText("Come home now");
        screen.findViewById(R.id.speak).performClick();
        assertEquals("Come home now", engine.getLastSpokenText());
        // QUEUE_FLUSH means a new utterance replaces anything still queued.
        assertEquals(TextToSpeech.QUEUE_FLUSH, engine.getQueueMode());
        screen.findViewById(R.id.save).performClick();
        // Save finishes the screen, turns the voice on and sets the label to the text-to-speech
        // notice.
        assertTrue(screen.isFinishing() && AppPrefs.isVoice(app));
        assertEquals(app.getString(R.string.content_toast_texttospeechactivity), AppPrefs.getStateMedia(app));

        answerCall();
        // Answering creates a new engine on the call screen, and once it reports SUCCESS it speaks
        // the saved text.
        ShadowTextToSpeech callVoice = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        callVoice.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Come home now", callVoice.getLastSpokenText());
    }

    /** The host's MediaStore, absent in Robolectric: one row "Ring ring"; delete removes the queried file. */
    public static class MediaStoreModel extends ContentProvider {
        String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only a query with selection args records a path, and the next delete removes that
            // file.
            if (args != null) path = args[0];
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "title"});
            // Every query gets the same single row, id 5 titled Ring ring, whatever URI it asks
            // for.
            cursor.addRow(new Object[]{5, "Ring ring"});
            return cursor;
        }

        /**
         * Reports one row deleted when the file was removed and zero otherwise, using the path an
         * earlier query stored.
         */
        @Override public int delete(Uri uri, String selection, String[] args) { return new File(path).delete() ? 1 : 0; }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }
}
