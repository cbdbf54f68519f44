package session;

import androidx.annotation.Nullable;

import rx.Subscription;

/**
 * The open playback session: the viewing start report that PlaybackReporter.startSession sends. Stopping the
 * session cancels that report if it is still on its way, so a playback that ends at once leaves no start behind.
 */
public final class PlaybackSessionStopper {
    @Nullable private static Subscription openSession;

    private PlaybackSessionStopper() {
    }

    /** Holds the session's start report; an earlier session still open is stopped first. */
    public static synchronized void open(Subscription startReport) {
        stop();
        openSession = startReport;
    }

    public static synchronized void stop() {
        if (openSession != null) {
            openSession.unsubscribe();
            openSession = null;
        }
    }
}
