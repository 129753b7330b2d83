/*
 * Shows the in-call screen after a call is answered. On attach it creates a speech engine, and
 * once that engine reports success it speaks the saved text. On view creation it lowers the music
 * stream, takes the host's wake lock and, when voice mode is on and a media URI is saved, plays
 * that media. The end button stops playback and the host's call timer, releases the wake lock,
 * adds one to the stored cancel count and asks the host to hang up. The host must be a
 * FakecallActivity because it is cast and called directly.
 */
package com.galrinor.game.alert;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.prefs.AppPrefs;

import com.galrinor.game.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

public class ActiveCallFragment extends Fragment implements TextToSpeech.OnInitListener {

    private boolean speakerOn = false;
    private boolean muted = false;
    private FakecallActivity activity;
    private TextToSpeech textToSpeech;
    private MediaPlayer mediaPlayer;

    /**
     * Stops only when voice mode is on, a media URI is saved, and the player exists and is still
     * playing, so it does nothing when playback never started or has already finished.
     */
    private void stopPlayback() {
        if (AppPrefs.isVoice(getContext()) && !AppPrefs.getUriMedia(getContext()).equals("") && mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The fragment is its own init listener, so onInit runs later with the engine's
            // status; if the constructor throws, textToSpeech stays null and onDestroy skips it.
            textToSpeech = new TextToSpeech(context, this);
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String currentLanguage = Locale.getDefault().getLanguage();

        // For Persian and Urdu locales the shared resource configuration is switched to a
        // left-to-right (English) layout direction before the layout is inflated.
        if (currentLanguage.equals("fa") || currentLanguage.equals("ur")) {
            Resources resources = getResources();
            Configuration config = resources.getConfiguration();
            config.setLayoutDirection(new Locale("en"));
        }
        final View view = inflater.inflate(R.layout.fragment_listen_call, container, false);
        // The cast throws ClassCastException if another activity hosts this fragment.
        activity = (FakecallActivity) getActivity();
        final ImageView volumeIcon = view.findViewById(R.id.isVolume);
        final ImageView mutedIcon = view.findViewById(R.id.icMuted);

        final AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Index 1 matches the speaker-off state, since speakerOn starts false.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        final View volume = view.findViewById(R.id.volume);
        volume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // speaker toggles the music stream between volume index 1 and 3
                if (speakerOn) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
                    volumeIcon.setImageResource(R.drawable.ic_speaker_off);
                } else {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
                    volumeIcon.setImageResource(R.drawable.ic_speaker_on);
                }
                speakerOn = !speakerOn;
            }
        });
        // The end button releases the wake lock taken here.
        activity.acquireWakeLock();

        final View muted = view.findViewById(R.id.muted);
        muted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the muted flag and swaps the icon; ic_muted_on shows while the flag
                // becomes true.
                if (ActiveCallFragment.this.muted) {
                    mutedIcon.setImageResource(R.drawable.ic_muted);
                } else {
                    mutedIcon.setImageResource(R.drawable.ic_muted_on);
                }
                ActiveCallFragment.this.muted = !ActiveCallFragment.this.muted;
            }
        });
        if (AppPrefs.isVoice(getContext())) {
            if (!AppPrefs.getUriMedia(getContext()).equals("")) {
                // prepare() is synchronous, so playback has begun by the time the view is
                // returned; an IOException is only logged and leaves the player unstarted.
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(getContext(), Uri.parse(AppPrefs.getUriMedia(getContext())));
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        final View end = view.findViewById(R.id.end);
        end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopPlayback();
                activity.stopCallTimer();
                activity.releaseWakeLock();
                // Read-modify-write of the stored counter, so a count of 4 becomes 5.
                AppPrefs.setCountCancelCall(activity, AppPrefs.getCountCancelCall(activity) + 1);
                activity.scheduleHangUp();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback is stopped and the player released before the speech engine is shut down; the
        // engine is shut down only if it was created.
        stopPlayback();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }

    @Override
    public void onInit(int status) {
        // Speaks only when init succeeded and non-empty text is saved; QUEUE_FLUSH drops anything
        // already queued.
        if (status == TextToSpeech.SUCCESS) {
            textToSpeech.setLanguage(Locale.getDefault());
            if (!AppPrefs.getTextToSpeak(getContext()).equals("")) {
                HashMap<String, String> map = new HashMap<>();
                map.put("volume", "0.1");
                textToSpeech.speak(AppPrefs.getTextToSpeak(activity), TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }
}
