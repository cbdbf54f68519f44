/*
 * Adds nothing to its parent, so ErrorType gives it code 34000 plus its response code, for example
 * 34400.
 */
package fi.welnevik.errors;

import com.google.android.exoplayer2.ExoPlaybackException;

public class ExoPlayerInvalidResponseCode400Exception extends ExoPlayerInvalidResponseCodeException {
    public ExoPlayerInvalidResponseCode400Exception(ExoPlaybackException cause, int responseCode) {
        super(cause, responseCode);
    }
}
