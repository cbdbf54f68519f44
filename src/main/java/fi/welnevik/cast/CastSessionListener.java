/*
 * Connects the Cast SessionManager to a single ConnectionListener. startListening first reports a
 * session that is already connected, then registers for session events, and stopListening removes
 * that registration. Only a started or resumed session that passes isConnected is forwarded; every
 * other event is only logged. Callers should pair startListening with stopListening, because the
 * manager keeps a registered listener until it is removed.
 */
package fi.welnevik.cast;

import android.util.Log;

import com.google.android.gms.cast.CastStatusCodes;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;

/**
 *  Class for listening for session status.
 */
class CastSessionListener implements SessionManagerListener<CastSession> {

    private static final String TAG = "CastSessionListener";

    /**
     * Interface for observing session status.
     */
    public interface ConnectionListener {
        /**
         * Called only with a session that exists, has a remote media client and reports itself
         * connected.
         */
        void onConnected(CastSession castSession);
    }

    /**
     * May be null, in which case connection events are dropped.
     */
    private ConnectionListener connectionListener;
    /**
     * May be null; then startListening and stopListening do nothing.
     */
    private final SessionManager manager;

    CastSessionListener(SessionManager instance, ConnectionListener listener) {
        this.connectionListener = listener;
        this.manager = instance;
    }

    /**
     * A session that is still connecting, or that has no remote media client yet, fails this
     * check.
     */
    private static boolean isConnected(CastSession castSession) {
        return castSession != null && castSession.getRemoteMediaClient() != null && castSession.isConnected();
    }

    void startListening() {
        if (this.manager != null) {
            CastSession existingSession = manager.getCurrentCastSession();
            // Reports an already connected session at once, so the listener learns of it without
            // waiting for a later session event.
            if (connectionListener != null && isConnected(existingSession)) {
                Log.d(TAG, "Existing session emitted");
                connectionListener.onConnected(existingSession);
            }
            this.manager.addSessionManagerListener(this, CastSession.class);
        }
    }

    void stopListening() {
        if (this.manager != null) {
            this.manager.removeSessionManagerListener(this, CastSession.class);
        }
    }

    @Override
    public void onSessionEnded(CastSession castSession, int error) {
        Log.d(TAG, "Session ended");
    }

    @Override
    public void onSessionEnding(CastSession castSession) {
        Log.d(TAG, "onSessionEnding");
    }

    @Override
    public void onSessionResumeFailed(CastSession castSession, int error) {
        Log.d(TAG, "Session resume failed");
    }

    @Override
    public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
        Log.d(TAG, "Session resumed");
        // A resumed session is treated like a started one, so a reconnect also reaches the
        // listener.
        if (connectionListener != null && isConnected(castSession)) {
            connectionListener.onConnected(castSession);
        }
    }

    @Override
    public void onSessionResuming(CastSession castSession, String sessionId) {
        Log.d(TAG, "Session resuming");
    }

    @Override
    public void onSessionStartFailed(CastSession castSession, int error) {
        // Turns the error code into a readable status name for the log.
        Log.d(TAG, "onSessionStartFailed: " + CastStatusCodes.getStatusCodeString(error));
    }

    @Override
    public void onSessionStarted(CastSession castSession, String sessionId) {
        Log.d(TAG, "Session started");
        if (connectionListener != null && isConnected(castSession)) {
            connectionListener.onConnected(castSession);
        }
    }

    @Override
    public void onSessionStarting(CastSession castSession) {
        Log.d(TAG, "Session starting");
    }

    @Override
    public void onSessionSuspended(CastSession castSession, int error) {
        // ConnectionListener has no disconnect callback, so suspension and ending are visible only
        // in the log.
        Log.d(TAG, "Session suspended");
    }
}
