/*
 * Checked exception wrapping an ExoPlaybackException as its cause; ErrorType maps it to
 * HIGH_FPS_EXCEPTION.
 */
package fi.welnevik.errors;

import com.google.android.exoplayer2.ExoPlaybackException;

public class ExoPlayerHighFpsException extends Exception {
    public ExoPlayerHighFpsException(ExoPlaybackException cause) {
        super(cause);
    }
}
