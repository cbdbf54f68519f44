/*
 * Adds nothing to its parent, so ErrorType gives it code 34000 plus its response code, for example
 * 34503 for 503.
 */
package fi.welnevik.errors;

import com.google.android.exoplayer2.ExoPlaybackException;

public class ExoPlayerInvalidResponseCode500Exception extends ExoPlayerInvalidResponseCodeException {
    public ExoPlayerInvalidResponseCode500Exception(ExoPlaybackException cause, int responseCode) {
        super(cause, responseCode);
    }
}
