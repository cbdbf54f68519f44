/*
 * Checked exception keeping an ExoPlaybackException as its cause together with a response code,
 * which ErrorType adds to 34000.
 */
package fi.welnevik.errors;

import com.google.android.exoplayer2.ExoPlaybackException;

public class ExoPlayerInvalidResponseCodeException extends Exception {

    private int responseCode;

    public ExoPlayerInvalidResponseCodeException(ExoPlaybackException cause, int responseCode) {
        super(cause);
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
