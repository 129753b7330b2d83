package app.lib.common.audio;

/**
 * Handle for a sound that SoundPlayer.play started; give it back to SoundPlayer.stop.
 */
public final class SoundToken {
}
