/*
 * Holds five flags of the embedded player and copies them into and out of a Bundle under fixed
 * keys, so store in one fragment instance followed by restore in the next gives back the same
 * values.
 */
package fi.welnevik.playback;

import android.os.Bundle;

/** The embedded player's state that outlives its view: muted, fullscreen, live, ended or quit;
 *  kept in the fragment's saved state. */
public class EmbeddedPlayerStatus {

    /**
     * store and restore share these keys, so renaming one loses that flag from state saved under
     * the old name.
     */
    private static final String MUTED = "muted";
    private static final String FULLSCREEN = "fullscreen";
    private static final String LIVE = "live";
    private static final String PLAYBACK_ENDED = "playback-ended";
    private static final String PLAYBACK_QUIT = "playback-quit";

    private boolean muted;
    private boolean fullscreen;
    private boolean live;
    private boolean playbackEnded;
    private boolean playbackQuit;

    public boolean getMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public boolean getPlaybackEnded() {
        return playbackEnded;
    }

    public void setPlaybackEnded(boolean playbackEnded) {
        this.playbackEnded = playbackEnded;
    }

    public boolean getPlaybackQuit() {
        return playbackQuit;
    }

    public void setPlaybackQuit(boolean playbackQuit) {
        this.playbackQuit = playbackQuit;
    }

    /**
     * Writes all five flags, overwriting whatever the bundle already holds under the same keys.
     */
    public void store(Bundle bundle) {
        bundle.putBoolean(MUTED, muted);
        bundle.putBoolean(FULLSCREEN, fullscreen);
        bundle.putBoolean(LIVE, live);
        bundle.putBoolean(PLAYBACK_ENDED, playbackEnded);
        bundle.putBoolean(PLAYBACK_QUIT, playbackQuit);
    }

    public void restore(Bundle bundle) {
        // A key missing from the bundle reads as false, so restoring from a bundle that store
        // never filled resets every flag.
        muted = bundle.getBoolean(MUTED);
        fullscreen = bundle.getBoolean(FULLSCREEN);
        live = bundle.getBoolean(LIVE);
        playbackEnded = bundle.getBoolean(PLAYBACK_ENDED);
        playbackQuit = bundle.getBoolean(PLAYBACK_QUIT);
    }
}
