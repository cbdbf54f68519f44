/*
 * Reports video playback to Adobe MediaHeartbeat by subscribing to a stream of PlaybackEvents on
 * the main thread and turning each event type into heartbeat tracking calls. A private State value
 * records whether content, ads, buffering, a seek or a pause is in progress. Each handler checks
 * that state, so a SeekComplete or BufferComplete is sent only after its matching start. A
 * FETCHED_VIDEO event stores the video's analytics data, adds the app version and user and
 * sub-profile ids to its custom metadata, then opens the session; a restart, a new clip, a stop,
 * or the end of the stream closes it, at most once per video. Playhead and QoS events only update
 * fields that the heartbeat reads back through the delegate methods.
 */
package fi.welnevik.analytics;

import android.util.Log;
import android.util.Pair;

import com.adobe.primetime.va.simple.MediaHeartbeat;
import com.adobe.primetime.va.simple.MediaHeartbeatConfig;
import com.adobe.primetime.va.simple.MediaObject;

import fi.welnevik.domain.User;
import fi.welnevik.domain.UserSubProfile;
import fi.welnevik.domain.Video;
import fi.welnevik.errors.ErrorType;
import fi.welnevik.playback.PlaybackEvent;
import fi.welnevik.playback.PlaybackEventPlayheadObject;
import fi.welnevik.playback.VideoDataObject;

import common.DeviceUtils;
import common.ErrorReporter;
import common.ProfileUtils;
import common.UserRepository;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

import ads.Ad;

/**
 * Turns the PlaybackEvent stream into MediaHeartbeat calls. It keeps its own State so that
 * transitions are reported only from states where they make sense. It also serves as the
 * MediaHeartbeat.MediaHeartbeatDelegate implementation that supplies the playhead and QoS values.
 */
public class AdobeHeartbeatReporter implements MediaHeartbeat.MediaHeartbeatDelegate {
    private static final String TAG = "AdobeHeartbeatReporter";
    /**
     * Created once in the constructor with this object as its delegate, so the same heartbeat
     * receives the tracking calls for every video this reporter sees.
     */
    private final MediaHeartbeat heartbeat;
    /**
     * Analytics data of the most recently fetched video; it is replaced on each FETCHED_VIDEO and
     * null-checked before any metadata write, session start or ad start.
     */
    private fi.welnevik.domain.AdobeAnalytics adobeAnalyticsData;
    /**
     * Last reported playhead, clamped to zero or more; the heartbeat reads it in seconds, and it
     * decides whether an ad counts as pre-roll or mid-roll.
     */
    private long currentPlayheadInMillis;
    /**
     * Clip counter shared by ads and content: each tracked ad start takes the current value and
     * then moves it on by one.
     */
    private int nextClipNumber = 1;
    /**
     * Zero until the first session start, which copies nextClipNumber into it; after two tracked
     * pre-roll ads that value would be 3.
     */
    private int contentClipNumber = 0;
    /**
     * The position of the next ad break: each completed break moves the counter on, so a pre-roll
     * is block 1 and the first mid-roll after it block 2.
     */
    private int blockNumber = 1;
    /**
     * Latest QoS values from player events, reported together whenever the heartbeat calls
     * getQoSObject.
     */
    private int bitrate;
    private long startupTime;
    private float frameRate;
    private long droppedFrames;
    private Subscription eventsSubsctiption;
    /**
     * Guards the session end so trackComplete and trackSessionEnd run at most once per fetched
     * video; FETCHED_VIDEO resets it.
     */
    private boolean hasFinished = false;
    private Video video;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    private State state = State.INIT;
    /**
     * Set when a pause interrupts ad playback, so the next resume returns to PLAYING_ADS rather
     * than PLAYING.
     */
    private boolean pausedDuringAds = false;

    /**
     * Debug builds get debug logging and no SSL, release builds the reverse.
     */
    public AdobeHeartbeatReporter() {
        MediaHeartbeatConfig config = new MediaHeartbeatConfig();
        config.trackingServer = "analytics-tracking.example";
        config.playerName = DeviceUtils.getDeviceName(true);
        config.channel = "Video channel";
        config.debugLogging = DeviceUtils.isDebugBuild();
        config.appVersion = "3.3.13";
        config.ssl = !DeviceUtils.isDebugBuild();
        config.ovp = "Android";

        heartbeat = new MediaHeartbeat(this, config);
    }

    @Override
    public Double getCurrentPlaybackTime() {
        // Converts the stored millisecond playhead to seconds, e.g. 12500 ms becomes 12.5.
        return (this.currentPlayheadInMillis / 1000.0);
    }

    @Override
    public MediaObject getQoSObject() {
        // Builds a fresh QoS object from the latest stored values on each call.
        MediaObject qos = MediaHeartbeat.createQoSObject(bitrate, startupTime, frameRate, droppedFrames);
        return qos;
    }

    public void listenForEvents(Observable<PlaybackEvent> sourceObservable) {
        // Removing the previous subscription from the composite also unsubscribes it, so only one
        // event stream drives the reporter at a time.
        if (eventsSubsctiption != null) {
            subscriptions.remove(eventsSubsctiption);
        }

        // Events are handled on the main thread, so the state and fields below change on that one
        // thread.
        eventsSubsctiption = sourceObservable.observeOn(AndroidSchedulers.mainThread()).subscribe(event -> {
            switch (event.getType()) {
                case RESTART_CONTENT_REQUESTED:
                case START_NEW_CLIP:
                    // Ends the current session before the next one starts; hasFinished stops a
                    // repeated request from sending a second end.
                    complete();
                    break;
                case FETCHED_VIDEO:
                    hasFinished = false;
                    VideoDataObject data = (VideoDataObject) event.getValue();
                    this.video = data.getVideo();

                    adobeAnalyticsData = data.getAdobeAnalyticsData();
                    if (adobeAnalyticsData != null && adobeAnalyticsData.data != null) {
                        // The version tag goes straight into the fetched data's metadata map, so
                        // it is part of the custom metadata sent at session start.
                        adobeAnalyticsData.data.customVideoMetadata.put(AdobeAnalytics.AdobeMetadata.ADOBE_METADATA_APP_VERSION.toString(), String.format(Locale.getDefault(), "%s (%d)", "3.3.13", 207441));
                    }

                    // A null or logged-out user yields a pair with no sub-profile; a logged-in
                    // user is combined with the current sub-profile, and a sub-profile error
                    // becomes null so the lookup still emits.
                    UserRepository.observeUser().flatMap(user -> {
                        if (user == null || !user.isLoggedIn()) {
                            return Observable.just(new Pair<User, UserSubProfile>(user, null));
                        } else {
                            return Observable.combineLatest(Observable.just(user), ProfileUtils.getCurrentSubProfile(false).onErrorReturn(error -> null), (currentUser, subProfile) -> new Pair<User, UserSubProfile>(currentUser, subProfile));
                        }
                    }).take(1).subscribe((Pair<User, UserSubProfile> pair) -> {
                        // Because of take(1) only the first emitted pair is used; ids are added
                        // only for a logged-in user when analytics data is present.
                        User user = pair.first;
                        UserSubProfile subProfile = pair.second;
                        if (user != null && user.isLoggedIn() && adobeAnalyticsData != null && adobeAnalyticsData.data != null) {
                            adobeAnalyticsData.data.customVideoMetadata.put(AdobeAnalytics.AdobeMetadata.ADOBE_METADATA_USER_ID.toString(), String.valueOf(user.getUserId()));
                            if (subProfile != null) {
                                adobeAnalyticsData.data.customVideoMetadata.put(AdobeAnalytics.AdobeMetadata.ADOBE_METADATA_SUBPROFILE_ID.toString(), String.valueOf(subProfile.subProfileId));
                                adobeAnalyticsData.data.customVideoMetadata.put(AdobeAnalytics.AdobeMetadata.ADOBE_METADATA_DEFAULT_PROFILE.toString(), subProfile.defaultProfile ? "1" : "0");
                            }
                        }
                    }, error -> {
                        // On error the completion callback does not run, so no session start is
                        // tracked for this video.
                        ErrorReporter.report(error);
                    }, () -> {
                        // The session starts only after the user lookup completes, so the ids
                        // added above are in the metadata it sends.
                        contentStarted();
                    });

                    break;
                case ACTIVITY_ONSTART:
                    resumeContent();
                    break;
                case ACTIVITY_ONSTOP:
                    pauseContent();
                    break;
                case PLAYING_CHANGED:
                    // The payload's first element tells whether playback is now running.
                    if ((boolean) ((Pair) event.getValue()).first) {
                        resumeContent();
                    } else {
                        pauseContent();
                    }
                    break;
                case FINISH_PLAYBACK_REQUESTED:
                    // Ends the session and then unsubscribes everything, including this stream.
                    release();
                    break;
                case VIDEO_PLAYBACK_STOP_REQUESTED:
                    stop();
                    break;
                case AD_BREAK_STARTED:
                    adBreakStarted();
                    break;
                case AD_STARTED:
                    adStarted(event);
                    break;
                case AD_FINISHED:
                    adFinished();
                    break;
                case REPORT_AD_CLICKED:
                    adClicked(event);
                    break;
                case AD_ERROR:
                    adError(event);
                    break;
                case AD_BREAK_COMPLETED:
                    // From INIT the reporter just moves to PLAYING without tracking anything; from
                    // PLAYING_ADS the break is closed and play resumed; in other states, such as
                    // PAUSED, the event is ignored.
                    if (state == State.PLAYING_ADS || state == State.INIT) {
                        if (state == State.PLAYING_ADS) {
                            blockNumber++; // The next ad break gets a new block number
                            heartbeat.trackEvent(MediaHeartbeat.Event.AdBreakComplete, null, null);
                            heartbeat.trackPlay();
                        }
                        state = State.PLAYING;
                    }
                    break;
                case PLAYHEAD_CHANGED:
                    // Negative positions are clamped to zero.
                    this.currentPlayheadInMillis = Math.max(0, ((PlaybackEventPlayheadObject) event.getValue()).getPositionInMillis());
                    break;
                case PLAYER_BUFFERING_STARTED:
                    bufferingStarted();
                    break;
                case PLAYER_BUFFERING_COMPLETED:
                    bufferingComplete(event);
                    break;
                case SEEK_REQUESTED:
                    seekRequested();
                    break;
                case ERROR:
                    error((ErrorType.Type) event.getValue());
                    break;
                case PLAYER_ERROR:
                    playerError((Throwable) event.getValue());
                    break;
                case VIDEO_PLAYBACK_ERROR:
                    videoError((Throwable) event.getValue());
                    break;
                case PLAYER_QOS_BITRATE:
                    bitrate = (Integer) event.getValue();
                    break;
                case PLAYER_QOS_DROP_FRAME_COUNT:
                    // The payload is unboxed as an int and widened into the long field.
                    droppedFrames = (int) event.getValue();
                    break;
                case PLAYER_QOS_FPS:
                    frameRate = (float) event.getValue();
                    break;
                case PLAYER_QOS_INIT_TIME:
                    startupTime = (long) event.getValue();
                    break;
            }
        }, error -> {
            Log.e(TAG, Log.getStackTraceString(error));
            // Both a stream error and normal completion close the session, still at most once.
            complete();
        }, () -> {
            complete();
        });

        subscriptions.add(eventsSubsctiption);
    }

    private void adBreakStarted() {
        // The break is placed at the current playhead in seconds within the current block.
        MediaObject adObject = MediaHeartbeat.createAdBreakObject("1", blockNumber, getCurrentPlaybackTime());

        // An open buffer is closed first, because the switch to PLAYING_ADS below would otherwise
        // leave BufferComplete unsent.
        if (state == State.BUFFERING) {
            heartbeat.trackEvent(MediaHeartbeat.Event.BufferComplete, null, null);
        }
        heartbeat.trackEvent(MediaHeartbeat.Event.AdBreakStart, adObject, null);
        state = State.PLAYING_ADS;
    }

    private void adClicked(PlaybackEvent event) {

    }

    private void adError(PlaybackEvent event) {
    }

    private void adFinished() {
        // Sent in any state; only the start and completion of an ad break change the state.
        heartbeat.trackEvent(MediaHeartbeat.Event.AdComplete, null, null);
    }

    private void adStarted(PlaybackEvent event) {
        // Only an Ad payload is tracked, with its pod order as the ad's position; any other
        // payload is logged.
        if (event.getValue() instanceof Ad) {
            trackAdStart(((Ad) event.getValue()).getPodOrder());
        } else {
            Log.e(TAG, "adStarted payload has a wrong type: " + event.getValue());
        }
    }

    private void bufferingComplete(PlaybackEvent event) {
        // An open seek is closed with SeekComplete, an open buffer with BufferComplete.
        if (state.equals(State.SEEKING) || state.equals(State.BUFFERING)) {
            if (state.equals(State.SEEKING)) {
                seekEndRequested();
            } else {
                heartbeat.trackEvent(MediaHeartbeat.Event.BufferComplete, null, null);
            }
            // Either way playback returns to PLAYING; in any other state the event is ignored.
            state = State.PLAYING;
        }
    }

    private void bufferingStarted() {
        // A seek that turns into buffering is closed first: from SEEKING this sends SeekComplete,
        // then BufferStart, and ends in BUFFERING.
        if (state.equals(State.SEEKING)) {
            seekEndRequested();
        }
        // Buffering during ads, a pause or INIT is not reported.
        if (state.equals(State.PLAYING) || state.equals(State.SEEKING)) {
            state = State.BUFFERING;
            heartbeat.trackEvent(MediaHeartbeat.Event.BufferStart, null, null);
        }
    }

    private void complete() {
        if (!hasFinished) {
            hasFinished = true;
            heartbeat.trackComplete();
            heartbeat.trackSessionEnd();
        }
    }

    private void contentStarted() {
        // PLAYING is set before the calls so that later buffering and seek events are tracked.
        state = State.PLAYING;
        trackSessionStart();
        heartbeat.trackPlay();
    }

    private void error(ErrorType.Type error) {
        // The message combines the error code and its additional message, e.g. "Error: <code> -
        // <message>".
        heartbeat.trackError("Error: " + error.getErrorCode() + " - " + error.getAdditionalMsg());
    }

    private void pauseContent() {
        // A repeated pause, e.g. PLAYING_CHANGED false after ACTIVITY_ONSTOP, sends no second
        // trackPause.
        if (!state.equals(State.PAUSED)) {
            pausedDuringAds = state.equals(State.PLAYING_ADS);
            state = State.PAUSED;
            heartbeat.trackPause();
        }
    }

    private void playerError(Throwable error) {
        heartbeat.trackError("PlayerError: " + error.getMessage());
    }

    private void release() {
        stop();
        subscriptions.unsubscribe();
    }

    private void resumeContent() {
        // Only a paused state resumes, so a start event during playback sends nothing.
        if (state == State.PAUSED) {
            state = pausedDuringAds ? State.PLAYING_ADS : State.PLAYING;
            heartbeat.trackPlay();
        }
    }

    private void seekEndRequested() {
        if (state.equals(State.SEEKING)) {
            heartbeat.trackEvent(MediaHeartbeat.Event.SeekComplete, null, null);
        }
    }

    private void seekRequested() {
        // Seeks while paused are not reported and leave the state at PAUSED.
        if (!state.equals(State.PAUSED)) {
            state = State.SEEKING;
            heartbeat.trackEvent(MediaHeartbeat.Event.SeekStart, null, null);
        }
    }

    private void start() {
    }

    private void stop() {
        if (!hasFinished) {
            hasFinished = true;
            heartbeat.trackComplete();
            heartbeat.trackSessionEnd();
        }
    }

    private void trackAdStart(long adPodOrder) {
        // Without analytics data no ad start is sent, and nextClipNumber does not advance.
        if (adobeAnalyticsData == null || adobeAnalyticsData.data == null) {
            return;
        }

        MediaObject adObject = MediaHeartbeat.createAdObject(adobeAnalyticsData.data.AD_NAME, adobeAnalyticsData.data.AD_ID, nextClipNumber, adPodOrder);
        Map<String, String> adMetadata = new HashMap<>();
        adMetadata.put("clipNumber", Integer.toString(nextClipNumber));
        nextClipNumber++;
        adMetadata.put("totalParts", "1");
        // A playhead above 1 ms counts as mid-roll: 0 or 1 ms gives pre-roll, 2 ms gives mid-roll.
        adMetadata.put("streamType", ((this.currentPlayheadInMillis > 1) ? "mid-roll" : "pre-roll"));
        adMetadata.put("partNumber", "1");
        HashMap<String, String> customMetadata = adobeAnalyticsData.data.customVideoMetadata;
        // productionDate is copied from the content's custom metadata only when that key is
        // present.
        if (customMetadata != null && customMetadata.containsKey("productionDate")) {
            adMetadata.put("productionDate", adobeAnalyticsData.data.customVideoMetadata.get("productionDate"));
        }
        heartbeat.trackEvent(MediaHeartbeat.Event.AdStart, adObject, adMetadata);
    }

    private void trackSessionStart() {
        // Runs before the data check, so the content clip number is fixed even when no session is
        // sent.
        if (contentClipNumber < 1) {
            contentClipNumber = nextClipNumber;
        }

        if (adobeAnalyticsData == null || adobeAnalyticsData.data == null) {
            return;
        }

        double videoLength = 0;
        try {
            // A missing or non-numeric length leaves videoLength at 0; e.g. "1800" gives 1800.0.
            videoLength = Double.valueOf(adobeAnalyticsData.data.AD_LENGTH);
        } catch (Exception e) {
        }

        MediaObject contentObject = MediaHeartbeat.createMediaObject(adobeAnalyticsData.data.AD_NAME, adobeAnalyticsData.data.AD_ID, videoLength, adobeAnalyticsData.data.type);

        // video is the one stored by the same FETCHED_VIDEO event; any saved progress marks the
        // session as resumed.
        if (video.getViewingHistory() != null && video.getViewingHistory().getProgress() > 0) {
            contentObject.setValue("resumed", true);
        }

        Map<String, String> contentMetadata = new HashMap<>();
        contentMetadata.put("a.media.episode", adobeAnalyticsData.data.standardVideoMetadata.EPISODE);
        contentMetadata.put("a.media.genre", adobeAnalyticsData.data.standardVideoMetadata.GENRE);
        contentMetadata.put("a.media.network", adobeAnalyticsData.data.standardVideoMetadata.NETWORK);
        contentMetadata.put("a.media.season", adobeAnalyticsData.data.standardVideoMetadata.SEASON);
        contentMetadata.put("a.media.show", adobeAnalyticsData.data.standardVideoMetadata.SHOW);
        contentMetadata.put("a.media.pass.mvpd", "Northwind");
        contentObject.setValue("media_standard_content_metadata", contentMetadata);

        // A copy is used, so the extra key goes only into this session start and not into the
        // stored metadata.
        HashMap<String, String> customMetadata = new HashMap<>(adobeAnalyticsData.data.customVideoMetadata);
        customMetadata.put(AdobeAnalytics.AdobeMetadata.ADOBE_METADATA_FINNPANEL.toString(), "1");

        heartbeat.trackSessionStart(contentObject, customMetadata);
    }

    private void videoError(Throwable error) {
        heartbeat.trackError("VideoError: " + error.getMessage());
    }

    /**
     * States the reporter moves between; PAUSED uses pausedDuringAds to remember whether it was
     * entered from PLAYING_ADS.
     */
    private enum State {
        INIT,
        PLAYING,
        PAUSED,
        PLAYING_ADS,
        BUFFERING,
        SEEKING
    }
}
