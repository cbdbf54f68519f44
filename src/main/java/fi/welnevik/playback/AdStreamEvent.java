package fi.welnevik.playback;

import org.joda.time.DateTime;

/** An ad marker of a live ad stream: when the ad break starts on the server's clock, how far the
 *  server's clock is ahead of the device's (seconds), and whether the session was extended for it. */
class AdStreamEvent {

    DateTime timestamp;
    boolean handled;
    private long serverTimeDelta;

    long getServerTimeDelta() {
        return serverTimeDelta;
    }
}
