/*
 * Unchecked exception with no state, so it carries meaning by its type alone.
 */
package fi.welnevik.errors;

public class PasswordResetException extends RuntimeException {
}
