/*
 * Unchecked exception that only hands its message to RuntimeException.
 */
package fi.welnevik.errors;

public class OldVersionException extends RuntimeException {

    public OldVersionException(String msg) {
        super(msg);
    }
}
