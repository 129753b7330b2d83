/*
 * Checks the recorder and text-to-speech screens on their own. It covers output file naming in
 * FC_Record, how microphone levels map onto the level bar, pause blinking, Back and Done, a
 * recorder that fails to prepare, deleting a discarded file, engine shutdown, and the toasts for
 * empty text or an unusable language. Two MediaRecorder shadows, picked per test through Config,
 * either return a settable amplitude or make prepare fail. recorder() grants the microphone before
 * building the screen, and done() taps Done and reads the path the screen returns as its result.
 */
package com.galrinor.game.presenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaRecorder;
import android.os.*;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.*;
import app.prefs.AppPrefs;
import com.galrinor.game.R;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import java.io.File;
import java.io.IOException;

/** The rules under the voice: recorder file names, levels and states; empty or unusable text. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRulesTest {
    static final String MIC = "android.permission.RECORD_AUDIO";
    /**
     * Each test runs on a new instance of this class, so the field always holds the current test's
     * application.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stop();
    }

    /** The host's microphone level (Robolectric's is always 0). */
    @Implements(MediaRecorder.class)
    public static class MicLevel extends ShadowMediaRecorder {
        /**
         * Static because Robolectric creates the shadow itself: the test writes the level and the
         * shadow returns it on every poll.
         */
        static int level;

        @Implementation
        protected int getMaxAmplitude() {
            return level;
        }
    }

    /** A recorder whose output can't be written: prepare throws the IOException it declares. */
    @Implements(MediaRecorder.class)
    public static class Unwritable extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void prepare() {
            // With E bound to RuntimeException, raise declares only an unchecked exception, so the
            // checked IOException passes through an override that declares none.
            Unwritable.<RuntimeException>raise(new IOException("not writable"));
        }

        @SuppressWarnings("unchecked")
        static <E extends Throwable> void raise(Throwable e) throws E {
            // The cast to E is erased and checks nothing, so the given exception is thrown
            // unchanged.
            throw (E) e;
        }
    }

    AudioRecorderActivity recorder() {
        // The microphone is granted before building, so the record tap starts at once without a
        // permission request.
        shadowOf(app).grantPermissions(MIC);
        return Robolectric.buildActivity(AudioRecorderActivity.class).setup().get();
    }

    String done(AudioRecorderActivity recorder) {
        recorder.findViewById(R.id.btnDone).performClick();
        // The recording's path comes back in the result intent under pathFile.
        return shadowOf(recorder).getResultIntent().getStringExtra("pathFile");
    }

    @Test
    public void theOutputIsTheFirstFreeRecordAudioNameInFcRecord() {
        String dir = Environment.getExternalStorageDirectory() + "/FC_Record/";
        AudioRecorderActivity first = recorder();
        // The first recording takes recordaudio.m4a, and the next recorder finds that name taken
        // and uses recordaudio1.m4a.
        first.findViewById(R.id.record).performClick();
        assertEquals(dir + "recordaudio.m4a", done(first));
        assertEquals(dir + "recordaudio1.m4a", done(recorder()));
    }

    @Test
    @Config(shadows = MicLevel.class)
    public void levelsUnder10000AreBoostedOnTheBar() throws Exception {
        AudioRecorderActivity recorder = recorder();
        recorder.findViewById(R.id.record).performClick();
        SeekBar bar = recorder.findViewById(R.id.sound_wave);
        // The pairs fit these factors: below 1000 the level times 6 (999 gives 5994), below 3000
        // times 3 (2999 gives 8997), below 6000 times 2 (3000 gives 6000), below 10000 times 1.5
        // rounded down (9999 gives 14998), and from 10000 unchanged.
        int[][] levelToBar = {{999, 5994}, {1000, 3000}, {2999, 8997}, {3000, 6000}, {6000, 9000}, {9999, 14998}, {10000, 10000}};
        for (int[] pair : levelToBar) {
            MicLevel.level = pair[0];
            // The bar only updates as real time passes, so the loop sleeps and drains the looper
            // up to 30 times, about three seconds, until the expected value appears.
            for (int i = 0; i < 30 && bar.getProgress() != pair[1]; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(pair[1], bar.getProgress());
        }
        done(recorder);
    }

    @Test
    public void recordAsksForTheMicThenPauseBlinksResumeGoesOnBackAsksAndDoneEndsTheBlink() {
        // Built without granting the microphone, so the first record tap asks for it with request
        // code 0.
        AudioRecorderActivity recorder = Robolectric.buildActivity(AudioRecorderActivity.class).setup().get();
        View record = recorder.findViewById(R.id.record), icon = recorder.findViewById(R.id.ic_record), wave = recorder.findViewById(R.id.sound_wave);
        record.performClick();
        assertEquals(0, shadowOf(recorder).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(MIC);
        // A result of 0 means granted, so recording starts and the level bar appears.
        recorder.onRequestPermissionsResult(0, new String[]{MIC}, new int[]{0});
        assertEquals(View.VISIBLE, wave.getVisibility());

        // A second tap pauses: the bar hides and the record icon blinks, so it is hidden after 600
        // ms. A third tap resumes, and both show again.
        record.performClick();
        assertEquals(View.INVISIBLE, wave.getVisibility());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idleFor(Duration.ofMillis(600));
        assertEquals(View.INVISIBLE, icon.getVisibility());
        record.performClick();
        looper.idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(View.VISIBLE, wave.getVisibility());

        // Back while recording asks in a dialog and doesn't leave the screen.
        recorder.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(recorder.isFinishing());
        // Pausing again makes the icon blink before Done is tapped. After Done the icon keeps the
        // visibility it had, which shows the blink has stopped.
        record.performClick();
        done(recorder);
        int shown = icon.getVisibility();
        looper.idleFor(Duration.ofMillis(600));
        assertEquals(shown, icon.getVisibility());
    }

    @Test
    @Config(shadows = Unwritable.class)
    public void aRecorderThatCannotPrepareIsNotStarted() {
        AudioRecorderActivity recorder = recorder();
        recorder.findViewById(R.id.record).performClick();
        // With prepare failing, the idle recorder image stays and the level bar never appears.
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.ivRecorder).getVisibility());
        assertEquals(View.INVISIBLE, recorder.findViewById(R.id.sound_wave).getVisibility());
    }

    @Test
    public void aDiscardedRecordingWithoutAMediaRowIsDeletedFromItsFile() {
        AudioRecorderActivity recorder = recorder();
        recorder.findViewById(R.id.record).performClick();
        // Listed right after recording starts, so recorded[0] is taken to be the new recording.
        File[] recorded = new File(Environment.getExternalStorageDirectory(), "FC_Record").listFiles();
        recorder.findViewById(R.id.btnDiscard).performClick();
        // Confirms the discard. No MediaStore provider is registered here, so the file itself must
        // be gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertFalse(recorded[0].exists());
        assertTrue(recorder.isFinishing());
    }

    @Test
    public void aNewSpeechEngineShutsDownTheOneBefore() {
        // Building the screen creates the first engine and starts the voice-data check for a
        // result.
        ActivityController<TextToSpeakActivity> screen = Robolectric.buildActivity(TextToSpeakActivity.class).setup();
        TextToSpeech first = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ShadowActivity.IntentForResult check = shadowOf(screen.get()).getNextStartedActivityForResult();
        // A passing check creates a second engine, and by then the first must be shut down.
        // Pausing and resuming afterwards shuts the second down too.
        shadowOf(screen.get()).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        TextToSpeech second = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertTrue(shadowOf(first).isShutdown());
        screen.pause().resume();
        assertTrue(shadowOf(second).isShutdown());
    }

    @Test
    public void emptyTextOrAnUnusableLanguageGivesAToastAndSavesNothing() {
        TextToSpeakActivity screen = Robolectric.buildActivity(TextToSpeakActivity.class).setup().get();
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS); // no voice data: LANG_NOT_SUPPORTED
        EditText text = screen.findViewById(R.id.ed);
        // Empty text brings the same toast from both speak and save.
        text.setText("");
        for (int button : new int[]{R.id.speak, R.id.save}) {
            screen.findViewById(button).performClick();
            assertEquals(app.getString(R.string.content_toast_ontextvoid), ShadowToast.getTextOfLatestToast());
        }
        text.setText("Hi");
        // With text but no usable language, save shows a different toast. Nothing is spoken, the
        // screen stays open, and the stored text stays empty.
        screen.findViewById(R.id.save).performClick();
        assertEquals(app.getString(R.string.title_toast_screen_selection), ShadowToast.getTextOfLatestToast());
        assertNull(engine.getLastSpokenText());
        assertFalse(screen.isFinishing());
        assertEquals("", AppPrefs.getTextToSpeak(app));
    }
}
