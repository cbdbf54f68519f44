// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

import java.net.URL;
import java.util.Collections;
import java.util.List;

/** One entry for the SDK's log listeners. */
public class LogItem {
    public enum Source { AD, TRACKER }

    public enum Event { WARNING, ILLEGAL_OPERATION, INVALID_RESPONSE, NO_AD_RESPONSE }

    public final Source source;
    public final Event event;
    public final Error error;
    /** URLs requested on the way to the failure (wrapper chain), empty when none. */
    public final List<URL> requestedUrls;

    public LogItem(Source source, Event event, Error error) {
        this(source, event, error, null);
    }

    public LogItem(Source source, Event event, Error error, List<URL> requestedUrls) {
        this.source = source;
        this.event = event;
        this.error = error;
        this.requestedUrls = requestedUrls == null ? Collections.<URL>emptyList() : requestedUrls;
    }

    @Override
    public String toString() {
        return source + " " + event + ": " + error + (requestedUrls.isEmpty() ? "" : " " + requestedUrls);
    }
}
