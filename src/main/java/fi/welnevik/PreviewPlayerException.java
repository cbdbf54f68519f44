/*
 * Checked exception that carries a message and an underlying cause, both passed straight to
 * Exception.
 */
package fi.welnevik;

public class PreviewPlayerException extends Exception {
    public PreviewPlayerException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
