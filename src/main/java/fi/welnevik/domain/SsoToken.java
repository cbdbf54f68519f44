/*
 * Carries a single token string in a public field and has no behavior of its own.
 */
package fi.welnevik.domain;

public class SsoToken {
    public String ssoToken;

}
