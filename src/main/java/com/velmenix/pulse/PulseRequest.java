/*
 * Defines a request whose constructor passes two null arguments to the parent. It nests two
 * callback handlers: one parses an HTTP response body as a session, and the other receives a
 * resolved ad context.
 */
package com.velmenix.pulse;

final class PulseRequest extends Request {

    protected PulseRequest() {
        super(null, null);
    }

    // Every callback ends by throwing a NullPointerException.
    private static final class HttpResponseHandler implements HTTPRequest.ResponseCallback {
        @Override
        public final void onResponse(String response) {
            try {
                SessionJsonParser parser = new SessionJsonParser();
                // A PulseException thrown while parsing is caught and ends in a throw, so a failed
                // parse and a successful parse leave the method the same way.
                parser.parseSession(response);
            } catch (PulseException e) {
                throw null;
            }
            throw null;
        }

        @Override
        public final void onError(Error error) {
            throw null;
        }
    }

    // Every callback ends by throwing a NullPointerException.
    private static final class AdSessionListener implements AdRequester.SessionListener {
        @Override
        public final void onAdsResolved(PulseAdContext context) {
            // The context's ad system is read into a local before the callback exits; a null
            // context would fail here first.
            String adSystem = context.adSystem;
            throw null;
        }

        @Override
        public final void onError(Error error) {
            throw null;
        }
    }
}
