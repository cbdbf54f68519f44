/*
 * Checked exception with no message, cause or fields of its own.
 */
package fi.welnevik.errors;

public class UserInputValidationError extends Exception {
}
