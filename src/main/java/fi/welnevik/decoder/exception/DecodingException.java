/*
 * Checked exception that carries only a message, with no cause.
 */
package fi.welnevik.decoder.exception;

public class DecodingException extends Exception {

    public DecodingException(final String message) {
        super(message);
    }
}
