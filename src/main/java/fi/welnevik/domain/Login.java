/*
 * Maps a login status string to a Response value and answers whether it means authorized or
 * session invalidated.
 */
package fi.welnevik.domain;

public class Login {

    private Response response;

    public Response getResponse() {
        return response;
    }

    /**
     * setResponse must have run first; while response is still null this throws
     * NullPointerException.
     */
    public boolean isAuthorized() {
        return response.equals(Response.AUTHORIZED);
    }
    public boolean isInvalidated() {
        return response.equals(Response.SESSION_INVALIDATED);
    }

    public void setResponse(String value) {
        // Any unrecognised string maps to ERROR; a null value throws NullPointerException from the
        // String switch.
        switch (value) {
            case "AUTHENTICATION_OK" : this.response = Response.AUTHORIZED; break;
            case "AUTHENTICATION_FAILED" : this.response = Response.UNAUTHORIZED; break;
            case "SESSION_INVALIDATED": this.response = Response.SESSION_INVALIDATED; break;
            default: this.response = Response.ERROR;
        }
    }

    public enum Response {
        AUTHORIZED,
        UNAUTHORIZED,
        SESSION_INVALIDATED,
        ERROR,
        NO_LOGIN,
        PASSWORD_RESET
    }
}
