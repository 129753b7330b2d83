/*
 * Records microphone audio to an .m4a file and hands its path back to the caller. onCreate picks a
 * free file name once. Each tap on the record button moves the string state between "not_started",
 * "is_recording" and "is_pause", and starts, pauses, resumes or stops one MediaRecorder. While
 * recording, two Timers drive the UI: one counts seconds into the timer text, the other samples
 * the microphone level into a SeekBar every 100 ms, and both post their work to the main thread.
 * Done stops the recorder and returns the path with RESULT_OK, while discard deletes the file and
 * closes the screen.
 */
package com.galrinor.game.presenter;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.galrinor.game.R;
import com.galrinor.game.model.CountryUtils;
import app.util.PermissionUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecorderActivity extends AppCompatActivity {
    /**
     * This is the same folder that createOutputFile tries first, and startRecording makes it if it
     * is missing.
     */
    private final String recordDir = Environment.getExternalStorageDirectory().toString() + "/FC_Record";
    /**
     * Holds one of "not_started", "is_recording" or "is_pause". onRecordClick, onBackPressed and
     * tickSecond branch on it, and stopRecording resets it.
     */
    private String state = "not_started";
    /**
     * Set once in onCreate by createOutputFile, then read by startRecording, onDiscardConfirmed
     * and finishWithResult.
     */
    private String outputPath;
    /**
     * A main-thread handler that runs the pause blink and the delayed permission toast.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private ImageView recordIcon;
    private FrameLayout recordButton;
    private ImageView recorderIcon;
    private TextView timerText;
    private SeekBar soundWave;
    private ImageView discardButton;
    private ImageView doneButton;
    private ImageView backIcon;
    private TextView recLabel;
    private Timer elapsedTimer;
    private Timer amplitudeTimer;
    /**
     * Changed only on the main thread, by tickSecond and stopRecording. It keeps its value across
     * a pause and is zeroed by stopRecording.
     */
    private int elapsedSeconds;
    /**
     * Non-null only between a successful prepare in startRecording and stopRecording. The
     * amplitude sampler and the click logic take null to mean nothing is recording.
     */
    private MediaRecorder recorder;
    // Toggles the record icon to make it blink while paused
    private Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            if (recordIcon.getVisibility() == View.VISIBLE) {
                recordIcon.setVisibility(View.INVISIBLE);
            } else {
                recordIcon.setVisibility(View.VISIBLE);
            }
            // Because the runnable reposts itself, the icon flips every 600 ms until cancelBlink
            // removes it.
            scheduleBlink();
        }
    };

    /**
     * Turns seconds into mm:ss, or into h:mm:ss from one hour on. For example, 125 gives "02:05",
     * and 3725 gives "01:02:05" because 3725 / 60 = 62, 62 % 60 = 2 and 3725 % 60 = 5.
     */
    public static String formatDuration(int i) {
        int hours = i / 3600;
        if (hours > 0)
            return padTwoDigits(hours) + ":" + padTwoDigits((i / 60 % 60)) + ":" + padTwoDigits((i % 60));
        else
            return padTwoDigits(i / 60) + ":" + padTwoDigits((i % 60));
    }

    /**
     * Looks the file up in MediaStore by matching its absolute path against the DATA column, and
     * turns the first row's _ID into a content URI. Returns null when the query gives no cursor or
     * no row. The cursor is closed by try-with-resources.
     */
    private Uri findAudioUri(File audioFile) {
        String[] columns = new String[]{MediaStore.Audio.Media._ID};
        try (Cursor cursor = (Cursor) this.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Audio.Media.DATA + " LIKE ?", new String[]{audioFile.getAbsolutePath()}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                int id = cursor.getInt(column_index);
                return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            }
        }
        return null;
    }

    private static String padTwoDigits(int i) {
        // Only 0 to 9 get a leading zero, so 7 becomes "07" while 12 and negative numbers stay as
        // they are.
        return (i < 0 || i > 9 ? i + "" : "0" + i);
    }

    private void bindViews() {
        timerText = findViewById(R.id.timer);
        recordButton = findViewById(R.id.record);
        recordIcon = findViewById(R.id.ic_record);
        soundWave = findViewById(R.id.sound_wave);
        recorderIcon = findViewById(R.id.ivRecorder);
        discardButton = findViewById(R.id.btnDiscard);
        doneButton = findViewById(R.id.btnDone);
        backIcon = findViewById(R.id.ivBack);
        recLabel = findViewById(R.id.lbl_rec);
    }

    private void onRecordClick(View view) {
        //Check permission to request
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            CountryUtils.requestPermission(this, Manifest.permission.RECORD_AUDIO);
            return;
        }
        if (state.equals("not_started")) {
            startRecording();
        } else if (state.equals("is_recording")) {
            // When PermissionUtils.isNougatOrLater() is true, the tap pauses the recorder and
            // cancels both timers, so the count and the wave freeze while elapsedSeconds keeps its
            // value for the resume. Otherwise a second tap stops and finalizes the recording, and
            // the state returns to "not_started".
            if (PermissionUtils.isNougatOrLater()) {
                pauseRecording();
                cancelElapsedTimer();
                cancelAmplitudeTimer();
            } else {
                stopRecording();
            }
            return;
        } else if (state.equals("is_pause")) {
            resumeRecording();
        } else {
            return;
        }
        // Reached only after a start or a resume. The cancel methods null the timers, so fresh
        // Timer objects are made here. A start that failed leaves no recorder and no timers.
        if (recorder == null) return;
        startElapsedTimer();
        startAmplitudeTimer();
    }

    private void onDiscardClick(View view) {
        showDiscardDialog();
    }

    private void onDoneClick(View view) {
        finishWithResult();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onDiscardConfirmed(Dialog confirmDialog, View view) {
        if (confirmDialog.isShowing()) confirmDialog.dismiss();

        String deleteResult;
        File fileAudio = new File(outputPath);
        // Above Q the file is removed through its MediaStore URI, or directly while it has no
        // MediaStore row yet. Lower versions delete the file directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            ContentResolver contentResolver = getContentResolver();
            Uri audioUri = findAudioUri(fileAudio);
            // The log shows either the row count from the resolver or true or false from
            // File.delete.
            deleteResult = (audioUri != null ? contentResolver.delete(audioUri, null, null) : fileAudio.delete()) + "";
        } else {
            deleteResult = fileAudio.delete() + "";
        }
        Log.d("checkDeleteFile", deleteResult);
        // Closing the screen runs onDestroy, which stops and releases any recorder still running.
        finish();
    }

    /**
     * Only letters and digits of the name are kept, so "record_audio" becomes "recordaudio". The
     * method tries recordaudio.m4a, then recordaudio1.m4a up to recordaudio99.m4a, and returns
     * null when all 100 can be opened. If the folder can't be made, it falls back to /sdcard.
     */
    private String createOutputFile(CharSequence charSequence,
                                    String extension) {
        String tempPath = "";
        String path = Environment.getExternalStorageDirectory() + "/FC_Record";
        File folder = new File(path);
        folder.mkdirs();
        if (!folder.isDirectory()) path = "/sdcard";

        for (int i = 0; i < charSequence.length(); i++) {
            if (Character.isLetterOrDigit(charSequence.charAt(i))) {
                tempPath += charSequence.charAt(i);
            }
        }

        // The first candidate that cannot be opened for reading is taken as a free name
        for (int i = 0; i < 100; i++) {
            String filePath = (i > 0 ? path + "/" + tempPath + i : path + "/" + tempPath)
                    + extension;

            try {
                new RandomAccessFile(new File(filePath), "r").close();
            } catch (Exception e) {
                return filePath;
            }
        }
        return null;
    }

    private void pauseRecording() {
        if (recorder != null) {
            if (PermissionUtils.isNougatOrLater()) recorder.pause();
        }
        // The state becomes "is_pause" even when no recorder exists, and the blink starts. The
        // timers are cancelled by the caller, not here.
        state = "is_pause";
        scheduleBlink();
        soundWave.setVisibility(View.INVISIBLE);
        recLabel.setVisibility(View.GONE);
    }

    private void resumeRecording() {
        if (recorder != null) {
            if (PermissionUtils.isNougatOrLater()) recorder.resume();
        }
        state = "is_recording";
        // Blinking may have left the icon invisible, so the blink is cancelled first and the icon
        // is then forced visible.
        cancelBlink();
        recordIcon.setVisibility(View.VISIBLE);
        soundWave.setVisibility(View.VISIBLE);
        recLabel.setVisibility(View.VISIBLE);
    }

    private void scheduleBlink() {
        // Posting on the main-looper handler keeps every view change on the UI thread.
        handler.postDelayed(blinkRunnable, 600);
    }

    private void cancelBlink() {
        handler.removeCallbacks(blinkRunnable);
    }

    private void finishWithResult() {
        // Stopping first finalizes the file and releases the recorder before the path is handed
        // back.
        stopRecording();
        Intent intent = this.getIntent();
        // The extra is put on the intent that launched this activity, which is then returned as
        // the result data under "pathFile".
        intent.putExtra("pathFile", outputPath);
        this.setResult(RESULT_OK, intent);
        finish();
    }

    private void showDiscardDialog() {
        final Dialog confirmDialog = new Dialog(this);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (confirmDialog.getWindow() != null)
            confirmDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        confirmDialog.setContentView(R.layout.dialog_recording_confirm_discard);
        // The dialog is not cancelable, so only its two buttons close it.
        confirmDialog.setCancelable(false);
        // This inflated layout replaces the one set above, and it is sized to the screen width
        // minus 100 pixels with wrapped height.
        confirmDialog.setContentView(getLayoutInflater().inflate(R.layout.dialog_recording_confirm_discard, null),
                new ConstraintLayout.LayoutParams(CountryUtils.getScreenSize(this).x - 100,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT));
        TextView okBtn = confirmDialog.findViewById(R.id.btn_ok);
        TextView cancelBtn = confirmDialog.findViewById(R.id.btn_cancel);
        // OK deletes the recording and finishes. Cancel only dismisses the dialog, and any
        // recording carries on.
        okBtn.setOnClickListener(view -> {
            onDiscardConfirmed(confirmDialog, view);
        });
        cancelBtn.setOnClickListener(view -> {
            if (confirmDialog.isShowing()) confirmDialog.dismiss();
        });
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    private void startRecording() {
        // Does nothing while a recorder exists, so repeated calls can't open a second one.
        if (recorder == null) {
            timerText.setText("00:00");
            File file = new File(recordDir);
            // The folder and an empty file are made first. A failure to create the file is only
            // logged, and setup of the recorder goes on.
            if (!file.exists()) file.mkdir();
            File audioFile = new File(outputPath);
            if (!audioFile.exists()) {
                try {
                    audioFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            recorder = new MediaRecorder();
            // MediaRecorder needs this order: audio source, output format, output file and
            // encoder, then prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(audioFile.getAbsolutePath());
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            try {
                recorder.prepare();
            } catch (IOException e) {
                // Nothing is started on a recorder that could not be prepared.
                e.printStackTrace();
                recorder.release();
                recorder = null;
                return;
            }
            recorder.start();
            // The state changes only after start succeeds, so a failed prepare leaves the screen
            // in "not_started" with its views unchanged.
            state = "is_recording";
            recorderIcon.setVisibility(View.GONE);
            timerText.setVisibility(View.VISIBLE);
            soundWave.setVisibility(View.VISIBLE);
            recLabel.setVisibility(View.VISIBLE);
            doneButton.setVisibility(View.VISIBLE);
            discardButton.setVisibility(View.VISIBLE);
            // The button now shows a stop icon. stopRecording puts the start icon back.
            recordIcon.setImageResource(R.drawable.ic_stop_record);
        }
    }

    private void startElapsedTimer() {
        // The first tick comes one second after this call and then every second after that, on the
        // Timer's own thread.
        if (elapsedTimer == null) elapsedTimer = new Timer();
        elapsedTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                tickSecond();
            }
        }, 1000, 1000);
    }

    private void startAmplitudeTimer() {
        if (amplitudeTimer == null) amplitudeTimer = new Timer();
        // Sampling begins at once and repeats every 100 ms. run posts to the UI thread because the
        // SeekBar must be touched there.
        amplitudeTimer.scheduleAtFixedRate(new TimerTask() {
            private void updateAmplitude() {
                if (recorder != null) {
                    // getMaxAmplitude gives the peak since its previous call, so each sample
                    // covers roughly the last 100 ms.
                    int amplitude = recorder.getMaxAmplitude();
                    // Quiet levels are boosted more, so the wave moves visibly. 500 becomes 3000,
                    // 2000 becomes 6000, 4000 becomes 8000, and 8000 becomes 12000 through the
                    // compound assignment's int cast. Values of 10000 or more are left as they
                    // are.
                    if (amplitude < 1000) amplitude *= 6;
                    else if (amplitude < 3000) amplitude *= 3;
                    else if (amplitude < 6000) amplitude *= 2;
                    else if (amplitude < 10000) amplitude *= 1.5;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The animated setProgress overload exists from API 24 on.
                        soundWave.setProgress(amplitude, true);
                    } else {
                        soundWave.setProgress(amplitude);
                    }
                }
            }

            @Override
            public void run() {
                runOnUiThread(() -> updateAmplitude());
            }
        }, 0, 100);
    }

    private void stopRecording() {
        // With no recorder, this only resets the timers, the blink and the UI, which lets
        // onDestroy call it after a recording has already ended.
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
        cancelElapsedTimer();
        // Zeroing the count here makes the next recording start from 00:00.
        elapsedSeconds = 0;
        cancelAmplitudeTimer();
        cancelBlink();

        state = "not_started";
        timerText.setText("00:00");
        recordIcon.setImageResource(R.drawable.ic_start_record);
        soundWave.setVisibility(View.INVISIBLE);
        recLabel.setVisibility(View.GONE);
    }

    private void cancelElapsedTimer() {
        if (elapsedTimer != null) {
            elapsedTimer.cancel();
            // cancel stops future runs and purge drops the cancelled tasks. Nulling the field lets
            // the start methods make a new Timer.
            elapsedTimer.purge();
            elapsedTimer = null;
        }

    }

    private void cancelAmplitudeTimer() {
        if (amplitudeTimer != null) {
            amplitudeTimer.cancel();
            amplitudeTimer.purge();
            amplitudeTimer = null;
        }
    }

    private void tickSecond() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Seconds count only while recording, so a tick that arrives just after a pause or
                // stop is ignored.
                if (state.equals("is_recording")) {
                    elapsedSeconds += 1;
                    timerText.setText(formatDuration(elapsedSeconds));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving mid-recording goes through the discard dialog, which deletes the file if the
        // user confirms.
        if (state.equals("is_recording") || state.equals("is_pause")) {
            showDiscardDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String currentLang = Locale.getDefault().getLanguage();
        // For Persian and Urdu, the layout direction on the resources' Configuration object is set
        // from an English locale.
        if (currentLang.equals("fa") || currentLang.equals("ur")) {
            Configuration newConfig = getResources().getConfiguration();
            Locale locale = new Locale("en");
            newConfig.setLayoutDirection(locale);
        }
        setContentView(R.layout.activity_recording);
        bindViews();
        // The name is picked once per activity instance, before any recording starts, so every
        // recording made on this screen goes to the same path.
        outputPath = createOutputFile("record_audio", ".m4a");
        recordButton.setOnClickListener(view -> {
            onRecordClick(view);
        });
        discardButton.setOnClickListener(view -> {
            onDiscardClick(view);
        });
        doneButton.setOnClickListener(view -> {
            onDoneClick(view);
        });
        // Arabic gets its own back-arrow drawable.
        if (currentLang.equals("ar")) {
            backIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_ar));
        }
        backIcon.setOnClickListener(view -> {
            onBackClick(view);
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the recorder, the timers and the blink callback, whichever way the screen
        // closes.
        stopRecording();
        setResult(RESULT_CANCELED);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 is handled, and the permission is read again from the system rather
        // than from grantResults.
        switch (requestCode) {
            case 0: {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_DENIED) {
                    // If the system would still show a rationale, a short centred toast appears
                    // after 100 ms. Otherwise CountryUtils shows a dialog with the microphone
                    // access texts.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(AudioRecorderActivity.this, getString(R.string.permission_denied), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }, 100);
                    } else CountryUtils.showSettingsDialog(this, R.string.mic_access, R.string.mic_access_guide);
                } else {
                    // A grant starts recording at once, with no second tap. The timers start only
                    // if the recorder was prepared.
                    startRecording();
                    if (recorder == null) break;
                    startElapsedTimer();
                    startAmplitudeTimer();
                }
                break;
            }
        }
    }
}
