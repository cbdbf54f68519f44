/*
 * Unchecked exception carrying a Login.Response. No message is passed up, so getMessage() returns
 * null.
 */
package fi.welnevik.errors;

import fi.welnevik.domain.Login;

public class LoginFailedException extends RuntimeException {
    private Login.Response response;

    public LoginFailedException(Login.Response response) {
        this.response = response;
    }

    public Login.Response getResponse() {
        return response;
    }
}
