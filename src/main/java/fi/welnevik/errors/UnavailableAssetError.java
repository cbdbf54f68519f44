/*
 * Unchecked exception with no state; ErrorType maps it to NOT_AVAILABLE.
 */
package fi.welnevik.errors;

public class UnavailableAssetError extends RuntimeException {
}
