/*
 * Checked exception whose message lists a Pulse error's domain, message and code.
 */
package fi.welnevik.errors;

public class PulseException extends Exception {
    public PulseException(com.velmenix.pulse.Error pulseError) {
        super("Pulse error, domain: " + pulseError.getDomain() + ", message: " + pulseError.getMessage() + ", code: " + pulseError.getCode());
    }
}
