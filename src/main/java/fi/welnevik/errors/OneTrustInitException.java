/*
 * Checked exception whose sole state is the message passed to its constructor.
 */
package fi.welnevik.errors;

/**
 * Error initializing OneTrust
 */
public class OneTrustInitException extends Exception {

    public OneTrustInitException(String message) {
        super(message);
    }
}
