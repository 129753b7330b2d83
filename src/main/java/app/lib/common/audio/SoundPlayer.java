/*
 * Both methods reach CallFeedbackPlayer through getInstance with the application context, so play
 * and stop act on the same player, whichever SoundPlayer or token is used.
 */
package app.lib.common.audio;

import android.content.Context;

import com.galrinor.game.presenter.CallFeedbackPlayer;

/**
 * Plays the ring of the alarm with the given id. The ring is CallFeedbackPlayer's ringtone (the
 * one the call settings choose), so the call screen never hears a second sound: play starts it
 * unless it is already playing, stop stops it.
 */
public class SoundPlayer {
    private final Context context;

    public SoundPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public SoundToken play(int id) {
        CallFeedbackPlayer player = CallFeedbackPlayer.getInstance(context);
        if (!player.isPlaying()) {
            // The isPlaying check keeps a second play from restarting the ring already heard.
            player.startSound();
        }
        return new SoundToken();
    }

    public void stop(SoundToken token) {
        CallFeedbackPlayer.getInstance(context).stopSound(false);
    }
}
