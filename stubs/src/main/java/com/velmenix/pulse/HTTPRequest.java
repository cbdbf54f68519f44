// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

/** HTTP requests of the SDK. */
final class HTTPRequest {
    private HTTPRequest() {
    }

    /** Receives the response body, or the error when the request failed. */
    interface ResponseCallback {
        void onResponse(String response);

        void onError(Error error);
    }
}
