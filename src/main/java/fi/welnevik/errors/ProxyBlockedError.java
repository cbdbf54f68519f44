/*
 * Checked exception with no state; ErrorType maps it to PROXY_BLOCKED.
 */
package fi.welnevik.errors;

public class ProxyBlockedError extends Exception {
}
