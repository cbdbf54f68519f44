// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

/** An SDK error: the domain it comes from ("Core", "Request", ...), its code and message. */
public class Error {
    public final String domain;
    public final int code;
    public final String message;

    public Error(String domain, int code, String message) {
        this.domain = domain;
        this.code = code;
        this.message = message;
    }

    public String getDomain() { return domain; }
    public int getCode() { return code; }
    public String getMessage() { return message; }

    @Override
    public String toString() {
        return domain + " error " + code + ": " + message;
    }
}
