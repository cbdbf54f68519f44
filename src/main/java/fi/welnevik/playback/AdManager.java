package fi.welnevik.playback;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.velmenix.pulse.PlayerState;
import com.velmenix.pulse.PulseAdError;
import com.velmenix.pulse.PulseAdSession;
import com.velmenix.pulse.PulsePauseAd;
import com.velmenix.pulse.PulseVideoAd;

import java.util.ArrayList;
import java.util.List;

import fi.welnevik.domain.Video;
import fi.welnevik.errors.PulseException;

/**
 * The player's ad session for one video (client-side Pulse ads, from the Pulse host the remote configuration names):
 * the preroll plays before content, the video's ad breaks and the stream's ad markers bring mid-rolls, paused
 * content shows the pause ad, and the session's end tells the player that content is over. The state the player
 * reports (playhead, volume, presentation, pause, picture-in-picture) goes to the session.
 */
public class AdManager {
    public static final String TAG = "AdManager";
    /** Ad media files at or above this bitrate (kbit/s, as VAST gives it) are not played on a phone. */
    public static final int AD_BITRATE_LIMIT = 2500;
    /** The remote configuration's key of the Pulse host. */
    private static final String PULSE_HOST_KEY = "player_ads_host";

    /** What the player does for the ad session. */
    public interface AdPlaybackListener {
        void startAdPlayback(@NonNull PulseVideoAd ad, int index, int count);

        void startAdBreak(int duration);

        void startContentPlaybackFromAdSession();

        void stopContentPlaybackFromAdSession();

        void showPauseAd(PulsePauseAd pulsePauseAd);

        void onAdPlaybackError(PulseVideoAd adObject, PulseAdError adError, Throwable cause);

        void onAdSystemError(Throwable exception);
    }

    private final AdPlaybackListener listener;
    private final boolean adsEnabled;
    @Nullable private View adView;
    @Nullable private PulseAdSession session;
    private boolean sessionPaused;
    private boolean showOnlyPrerolls;
    private boolean inPipMode;
    private float volume = 1f;
    private PlayerState playerState = PlayerState.NORMAL;
    private long playheadMs;

    public AdManager(FragmentActivity activity, AdPlaybackListener listener, boolean enableAds) {
        this.listener = listener;
        this.adsEnabled = enableAds;
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public void setAdView(View adView) {
        this.adView = adView;
    }

    /**
     * Starts the video's ad session (any earlier one is stopped), for its id, category and ad tags, with mid-roll
     * breaks at its ad breaks. With ads off or for a video without ads there is no session and the player starts
     * content itself.
     */
    public void createAdSession(@Nullable Video video) {
        stopSession();
        if (!adsEnabled || video == null || !video.shouldShowAds()) {
            return;
        }
        List<Float> breaks = new ArrayList<>();
        if (video.getAdBreaks() != null) {
            for (Double position : video.getAdBreaks()) {
                breaks.add(position.floatValue());
            }
        }
        sessionPaused = false;
        playheadMs = 0;
        session = new PulseAdSession(FirebaseRemoteConfig.getInstance().getString(PULSE_HOST_KEY), String.valueOf(video.getId()),
                String.valueOf(video.getCategoryId()), video.getAdTags() != null ? video.getAdTags() : new ArrayList<>(), breaks);
        session.setVolume(volume);
        session.setPlayerState(playerState);
        Log.d(TAG, "Ad session for " + video.getId());
        session.startSession(new SessionListener(), adView);
    }

    public void stopSession() {
        if (session != null) {
            session.stopSession();
        }
        session = null;
        sessionPaused = false;
    }

    /** Ends the session's content: the session ends and the player's content is over. */
    public void contentFinished() {
        if (session == null) {
            return;
        }
        session.contentFinished();
    }

    /** Paused content may show the session's pause ad. */
    public void pauseSession() {
        if (session != null) {
            sessionPaused = true;
            session.contentPaused();
        }
    }

    public void resumeSession() {
        if (session != null && sessionPaused) {
            session.contentResumed();
        }
        sessionPaused = false;
    }


    /** A live stream's ad marker: the session gets a mid-roll break that far ahead of the playhead. */
    public void extendSession(long secondsToBreak) {
        if (session == null || showOnlyPrerolls) {
            return;
        }
        Log.d(TAG, "Mid-roll break requested in " + secondsToBreak + " s");
        session.extendSession(playheadMs / 1000f + secondsToBreak);
    }

    public void updatePlayhead(PlaybackEventPlayheadObject playhead) {
        if (session != null && !sessionPaused) {
            playheadMs = playhead.getPositionInMillis();
            session.contentPositionChanged(playheadMs / 1000f);
        }
    }


    public void setShowOnlyPrerolls(boolean showOnlyPrerolls) {
        this.showOnlyPrerolls = showOnlyPrerolls;
    }

    public void setInPipMode(boolean inPipMode) {
        this.inPipMode = inPipMode;
        if (inPipMode) {
            playerStateChanged(PlayerState.MINIMIZED);
        }
    }

    public void playerStateChanged(PlayerState state) {
        playerState = inPipMode ? PlayerState.MINIMIZED : state;
        if (session != null) {
            session.setPlayerState(playerState);
        }
    }


    public void onVolumeChanged(float volume) {
        this.volume = volume;
        if (session != null) {
            session.setVolume(volume);
        }
    }


    /** Lets go of the view and of any session, as the player is finished. */
    public void clear() {
        stopSession();
        adView = null;
    }

    /** What the session asks of the player; an ad whose playback the player can't start fails. */
    private class SessionListener implements PulseAdSession.Listener {
        @Override
        public void startContentPlayback() {
            listener.startContentPlaybackFromAdSession();
        }

        @Override
        public void startAdBreak(int durationSeconds) {
            listener.startAdBreak(durationSeconds);
        }

        @Override
        public void startAdPlayback(PulseVideoAd ad, int index, int count) {
            try {
                listener.startAdPlayback(ad, index, count);
            } catch (RuntimeException e) {
                listener.onAdPlaybackError(ad, PulseAdError.COULD_NOT_PLAY, e);
            }
        }

        @Override
        public void showPauseAd(PulsePauseAd ad) {
            listener.showPauseAd(ad);
        }

        @Override
        public void sessionEnded() {
            session = null;
            listener.stopContentPlaybackFromAdSession();
        }

        @Override
        public void sessionError(com.velmenix.pulse.Error error) {
            Log.d(TAG, "Ad session error: " + error);
            listener.onAdSystemError(new PulseException(error));
        }
    }
}
