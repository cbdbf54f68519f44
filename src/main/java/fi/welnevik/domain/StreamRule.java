/*
 * Holds a stream-limit rule (a limit, a maximum number of subscription streams and a name)
 * together with a viewing session id.
 */
package fi.welnevik.domain;

import java.util.UUID;

public class StreamRule {

    public int ruleLimit;

    public int maxSubscriptionStreams;

    public String ruleName;

    public String viewingSession;

    public StreamRule() {
        // Each new instance gets a freshly generated random UUID string as its session id when it
        // is constructed.
        viewingSession = UUID.randomUUID().toString();
    }
}
