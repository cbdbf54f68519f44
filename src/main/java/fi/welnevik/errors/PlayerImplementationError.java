/*
 * Checked exception that reports a wrapped Throwable's message, or null when none is wrapped;
 * ErrorType maps it to PLAYBACK_GENERAL.
 */
package fi.welnevik.errors;

public class PlayerImplementationError extends Exception {

    private Throwable throwable;

    public PlayerImplementationError(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public String getMessage() {
        return throwable != null ? throwable.getMessage() : super.getMessage();
    }
}
