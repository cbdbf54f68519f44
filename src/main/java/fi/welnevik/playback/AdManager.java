package fi.welnevik.playback;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.velmenix.pulse.PlayerState;
import com.velmenix.pulse.PulseAdError;
import com.velmenix.pulse.PulsePauseAd;
import com.velmenix.pulse.PulseVideoAd;

import fi.welnevik.domain.Video;

/**
 * The player's ad session for one video (client-side Pulse ads). The velmenix pulse SDK here is a stand-in
 * without an ad server: a session schedules no ad breaks, so content starts as soon as the session does, and an
 * ended session tells the player that content is over. The state the player reports (playhead, volume,
 * presentation, pause, picture-in-picture) is kept for the session.
 */
public class AdManager {
    public static final String TAG = "AdManager";
    /** Ad media files at or above this bitrate (kbit/s, as VAST gives it) are not played on a phone. */
    public static final int AD_BITRATE_LIMIT = 2500;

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
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    @Nullable private View adView;
    @Nullable private Video sessionVideo;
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
     * Starts the video's ad session (any earlier one is stopped). With ads off or for a video without ads there is
     * no session and the player starts content itself.
     */
    public void createAdSession(@Nullable Video video) {
        stopSession();
        if (!adsEnabled || video == null || !video.shouldShowAds()) {
            return;
        }
        final Video started = video;
        sessionVideo = video;
        sessionPaused = false;
        playheadMs = 0;
        Log.d(TAG, "Ad session for " + video.getId() + ": no ad breaks scheduled");
        mainHandler.post(() -> {
            if (sessionVideo == started) {
                listener.startContentPlaybackFromAdSession();
            }
        });
    }

    public void stopSession() {
        sessionVideo = null;
        sessionPaused = false;
    }

    /** Ends the session's content: with no post-roll scheduled the session ends and the player's content is over. */
    public void contentFinished() {
        if (sessionVideo == null) {
            return;
        }
        sessionVideo = null;
        listener.stopContentPlaybackFromAdSession();
    }

    public void pauseSession() {
        if (sessionVideo != null) {
            sessionPaused = true;
        }
    }

    public void resumeSession() {
        sessionPaused = false;
    }


    /** A live stream's ad marker: the session would ask for a mid-roll break that far ahead; none is served. */
    public void extendSession(long secondsToBreak) {
        if (sessionVideo == null || showOnlyPrerolls) {
            return;
        }
        Log.d(TAG, "Mid-roll break requested in " + secondsToBreak + " s: no ad breaks scheduled");
    }

    public void updatePlayhead(PlaybackEventPlayheadObject playhead) {
        if (sessionVideo != null && !sessionPaused) {
            playheadMs = playhead.getPositionInMillis();
        }
    }


    public void setShowOnlyPrerolls(boolean showOnlyPrerolls) {
        this.showOnlyPrerolls = showOnlyPrerolls;
    }

    public void setInPipMode(boolean inPipMode) {
        this.inPipMode = inPipMode;
        if (inPipMode) {
            playerState = PlayerState.MINIMIZED;
        }
    }

    public void playerStateChanged(PlayerState state) {
        playerState = inPipMode ? PlayerState.MINIMIZED : state;
    }


    public void onVolumeChanged(float volume) {
        this.volume = volume;
    }


    /** Lets go of the view and of any session, as the player is finished. */
    public void clear() {
        stopSession();
        mainHandler.removeCallbacksAndMessages(null);
        adView = null;
    }
}
