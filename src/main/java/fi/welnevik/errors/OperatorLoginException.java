/*
 * Unchecked exception built from either a cause or a message, each passed straight to
 * RuntimeException.
 */
package fi.welnevik.errors;

public class OperatorLoginException extends RuntimeException {
    public OperatorLoginException(Throwable throwable) {
        super(throwable);
    }

    public OperatorLoginException(String message) {
        super(message);
    }
}
