/*
 * Checked exception that only hands its message to Exception.
 */
package fi.welnevik.errors;

public class VelnodexException extends Exception {
    public VelnodexException(String msg) {
        super(msg);
    }
}
