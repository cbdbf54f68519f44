// Stand-in for the velmenix pulse SDK (not served by any registry here): only the members this app calls.
package com.velmenix.pulse;

import static com.velmenix.pulse.ManagedPulseSession.ManagedSessionState.*;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The ad session of one content, for its metadata (id, category, tags) and mid-roll positions (s): the preroll, each
 * mid-roll once content passes its position and the pause ad are asked of the Pulse host's distributor (tt=p, tt=m,
 * the pause slot slid=pause) and read by VASTParser. The listener is told on the main thread; the ads' playback fires
 * their VAST trackers (impression, the ad view's viewability, start, quartiles, pause, mute, fullscreen, complete, error).
 */
public final class PulseAdSession implements PulseSession {
    /** What the session tells the player. */
    public interface Listener {
        void startContentPlayback();
        void startAdBreak(int durationSeconds);
        void startAdPlayback(PulseVideoAd ad, int index, int count);
        void showPauseAd(PulsePauseAd ad);
        void sessionEnded();
        /** An ad request failed; the session goes on without its ads. */
        void sessionError(Error error);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LogDispatcher logDispatcher = new LogDispatcher();
    private final EventTracker tracker = new EventTracker();
    private final Uri contentUri;
    private final List<Float> breakPositions;
    private ManagedPulseSession.ManagedSessionState state = ManagedSessionStateBeforeStart;
    private Listener listener;
    private View adView;
    private SessionAd currentAd;
    private float volume = 1f;
    private PlayerState playerState = PlayerState.NORMAL;

    public PulseAdSession(String pulseHost, String contentId, String category, List<String> tags, List<Float> breakPositions) {
        Uri.Builder uri = Uri.parse(pulseHost).buildUpon().appendEncodedPath("proxy/distributor/v2")
                .appendQueryParameter("cid", contentId).appendQueryParameter("s", category);
        if (!tags.isEmpty()) {
            uri.appendQueryParameter("t", TextUtils.join(",", tags));
        }
        this.contentUri = uri.build();
        this.breakPositions = new ArrayList<>(breakPositions);
    }

    /** Asks for the preroll: its ad plays first, or content starts when there is none. */
    public void startSession(Listener listener, View adView) {
        this.listener = listener;
        this.adView = adView;
        state = ManagedSessionStateWaiting;
        request("tt", "p", false);
    }

    /** Adds a mid-roll break at that content position (s). */
    public void extendSession(float positionSeconds) {
        breakPositions.add(positionSeconds);
    }

    public void contentPositionChanged(float positionSeconds) {
        if (state == ManagedSessionStateDuringContentPlayback && breakPositions.removeIf(at -> at <= positionSeconds)) {
            state = ManagedSessionStateWaiting;
            request("tt", "m", true);
        }
    }

    public void contentPaused() {
        if (state == ManagedSessionStateDuringContentPlayback) {
            state = ManagedSessionStateDuringContentPause;
            request("slid", "pause", true);
        }
    }

    public void contentResumed() {
        if (state == ManagedSessionStateDuringContentPause) {
            state = ManagedSessionStateDuringContentPlayback;
        }
    }

    /** The content is over: the session ends. */
    public void contentFinished() {
        Listener ended = listener;
        stopSession();
        if (ended != null) {
            ended.sessionEnded();
        }
    }

    /** Ends the session without telling the listener anything more. */
    public void stopSession() {
        state = ManagedSessionStateDone;
        listener = null;
        currentAd = null;
    }

    public void setVolume(float volume) {
        if (currentAd != null && (volume == 0) != (this.volume == 0)) {
            fire(currentAd.linear, volume == 0 ? EventType.MUTE : EventType.UNMUTE, false);
        }
        this.volume = volume;
    }

    public void setPlayerState(PlayerState state) {
        if (currentAd != null && state != playerState && (state == PlayerState.FULLSCREEN || playerState == PlayerState.FULLSCREEN)) {
            fire(currentAd.linear, state == PlayerState.FULLSCREEN ? EventType.FULLSCREEN : EventType.EXIT_FULLSCREEN, false);
        }
        playerState = state;
    }

    private void request(String key, String value, boolean contentPlaying) {
        final ManagedPulseSession.ManagedSessionState asked = state;
        String uri = contentUri.buildUpon().appendQueryParameter(key, value).build().toString();
        try {
            new Request(logDispatcher, LogItem.Source.AD).send(new URL(uri), 10f, new HTTPRequest.ResponseCallback() {
                @Override
                public void onResponse(String response) {
                    try {
                        Ad ad = VASTParser.parse(response, false);
                        mainHandler.post(() -> answered(asked, ad, null, contentPlaying));
                    } catch (PulseException e) {
                        onError(e.error);
                    }
                }

                @Override
                public void onError(Error error) {
                    mainHandler.post(() -> answered(asked, null, error, contentPlaying));
                }
            });
        } catch (MalformedURLException e) {
            mainHandler.post(() -> answered(asked, null, new Error("Core", 14, "Invalid ad request " + uri), contentPlaying));
        }
    }

    /** The ad server's answer, unless the session moved on since it asked. */
    private void answered(ManagedPulseSession.ManagedSessionState asked, Ad ad, Error error, boolean contentPlaying) {
        if (listener == null || state != asked) {
            return;
        }
        if (error != null) {
            listener.sessionError(error);
        }
        if (asked == ManagedSessionStateDuringContentPause) {
            if (ad != null && !ad.nonLinearCreatives.isEmpty()) {
                fire(ad, EventType.IMPRESSION, true);
                listener.showPauseAd(new SessionAd(ad));
            }
        } else if (ad != null && ad.type != Ad.Type.INVENTORY && !ad.linearCreatives.isEmpty()) {
            state = ManagedSessionStateDuringAdBreak;
            currentAd = new SessionAd(ad);
            listener.startAdBreak(Math.round(currentAd.linear.duration));
            listener.startAdPlayback(currentAd, 1, 1);
        } else {
            startContent(contentPlaying);
        }
    }

    /** Content goes on; the player is told unless it plays already (a mid-roll without ads). */
    private void startContent(boolean contentPlaying) {
        state = ManagedSessionStateDuringContentPlayback;
        currentAd = null;
        if (!contentPlaying) {
            listener.startContentPlayback();
        }
    }

    /** Calls the trackers of that event; a one-time event's only once. */
    private void fire(Trackable holder, EventType type, boolean once) {
        TrackerSet set = holder.getContext().getTrackers(type);
        if (set != null && !(once && set.fired)) {
            set.fired = true;
            send(set.urls);
        }
    }

    private void send(List<URL> urls) {
        for (URL url : urls) {
            new TrackerRequest(logDispatcher, LogItem.Source.TRACKER).send(url, 12f, new TrackerResponseCallback());
        }
    }

    /** An ad of the session: a break's linear ad, whose playback the player reports here, or the pause ad. */
    private final class SessionAd implements PulseVideoAd, PulsePauseAd {
        final Ad ad;
        final LinearCreative linear;

        SessionAd(Ad ad) {
            this.ad = ad;
            this.linear = ad.linearCreatives.isEmpty() ? null : ad.linearCreatives.get(0);
        }

        @Override public String getIdentifier() { return ad.creativeId; }
        @Override public String getCampaignIdentifier() { return ad.id; }
        @Override public String getTitle() { return ad.title; }
        @Override public URI getClickthroughURL() { return ad.clickThrough; }
        @Override public URI getResourceURI() { return URI.create(ad.nonLinearCreatives.get(0).content); }
        @Override public List<MediaFile> getMediaFiles() { return linear.mediaFiles; }
        @Override public int getPodOrder() { return 1; }
        @Override public void adClickThroughTriggered() { send(linear.clickTrackings); }
        @Override public void adPaused() { fire(linear, EventType.PAUSE, false); }
        @Override public void adResumed() { fire(linear, EventType.RESUME, false); }

        @Override
        public void adStarted(float volume) {
            PulseAdSession.this.volume = volume;
            fire(ad, EventType.IMPRESSION, true);
            fire(ad, adView == null ? EventType.VIEW_UNDETERMINED : adView.isShown() ? EventType.VIEWABLE : EventType.NOT_VIEWABLE, true);
            fire(linear, EventType.START, true);
        }

        @Override
        public void adPositionChanged(float positionSeconds) {
            float part = linear.duration > 0 ? positionSeconds / linear.duration : 0;
            if (part >= .25f) fire(linear, EventType.FIRST_QUARTILE, true);
            if (part >= .5f) fire(linear, EventType.MIDPOINT, true);
            if (part >= .75f) fire(linear, EventType.THIRD_QUARTILE, true);
        }

        @Override
        public void adFinished() {
            fire(linear, EventType.COMPLETE, true);
            ended();
        }

        @Override
        public void adFailed(PulseAdError error) {
            tracker.fireTrackers(TrackingError.PulseError.UNDEFINED_ERROR, ad, ad.passbackIndex);
            ended();
        }

        /** Content goes on after the break's ad, once. */
        private void ended() {
            if (currentAd == this && listener != null) {
                startContent(false);
            }
        }
    }
}
