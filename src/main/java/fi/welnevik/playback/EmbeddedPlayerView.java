/*
 * Renders the control overlay of an embedded video player and translates between a stream of
 * incoming playback events and a stream of outgoing control requests. Incoming events arrive
 * through listenForEvents(Observable), are moved to the main thread, and are dispatched by the
 * private listenForEvents(PlaybackEvent). That dispatcher updates shared fields such as type,
 * adsPlaying, streamEnded, muted and video. getPlaybackState derives a PlaybackState from those
 * fields, and setControlsVisibility maps that state onto which widgets show. User taps become
 * PlaybackEvent requests pushed into controlEvents, which callers read through events(), while a
 * second subscription combines ad count and ad remaining-time events to drive the ad countdown.
 */
package fi.welnevik.playback;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import fi.welnevik.R;
import fi.welnevik.domain.Video;
import fi.welnevik.playback.PlaybackEvent.EventType;
import fi.welnevik.util.TouchAreaExpander;

import common.ErrorReporter;
import common.VideoUtils;

import org.joda.time.Hours;

import common.ShareIntentFactory;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

import ads.Ad;

public class EmbeddedPlayerView extends FrameLayout implements PlayerControls {

    /**
     * Chosen by setupVideoType from the track's live flag; LIVE times are shown as a negative
     * distance behind the live edge, CLIP times as elapsed position.
     */
    public enum PlayerMode {
        LIVE, CLIP
    }

    /**
     * Derived by getPlaybackState and stored in playbackState by setControlsVisibility; each value
     * selects one widget layout in that method's switch.
     */
    private enum PlaybackState {
        PLAYBACK_STARTED, LIVE_PLAYBACK, CLIP_PLAYBACK, AD_PLAYBACK, PLAYBACK_STOPPED
    }

    private static final String TAG = "EmbeddedPlayerView";

    /**
     * Width of the window before the stream end that counts as being at the live edge. With
     * duration 70 000 ms the threshold is 55 000, so a position of 59 000 disables the live
     * indicator and 50 000 enables it.
     */
    public static final int SHOW_AS_LIVE_MILLIS = 15000;

    /**
     * Null until the first PLAYER_TRACK_CHANGED event; while null, getPlaybackState reports
     * PLAYBACK_STARTED and updatePlayhead only stores the playhead.
     */
    private PlayerMode type;

    /**
     * Holds the main event subscription; listenForEvents swaps in a fresh instance because an
     * unsubscribed CompositeSubscription immediately unsubscribes anything added to it later.
     */
    CompositeSubscription subscriptions = new CompositeSubscription();

    private ConstraintLayout controls;
    private TextView programTitle;

    private ImageView mute;
    private ImageView fullscreen;
    private SeekBar seekBar;
    private ImageButton playPauseButton;
    private TextView counterTime;
    private TextView separatorTime;
    private TextView totalTime;
    private ImageView liveIndicator;
    private ProgressBar progressBar;
    private ImageView restartPlayback;
    private ImageView closeClip;
    private View adLayer;
    private TextView adsRemaining;
    private TextView adsRemainingOverlay;
    private ImageView expandStripeView;
    private ImageView expandStripeViewBackground;
    private ImageView share;

    /**
     * Set from FETCHED_VIDEO and MUTE_EVENT_REQUESTED and flipped by the mute button;
     * updatePlayerStatus chooses the mute icon from it.
     */
    private boolean muted;

    /**
     * True while the user drags the seek bar; PLAYHEAD_CHANGED events are skipped meanwhile so the
     * thumb does not jump under the finger.
     */
    private boolean seeking;
    /**
     * Mirrors the last PLAYING_CHANGED value and decides whether the play/pause button requests
     * resume or pause.
     */
    private boolean paused;
    /**
     * Gates the system bar changes in setSystemUiVisibility and the tablet expand stripe; flipped
     * by the fullscreen button, tablet taps and adjustPlayerViewToFullscreen.
     */
    private boolean fullscreenEnabled;
    /**
     * Set by showControlsWithFade and cleared by hideControls; tap handling toggles on it and the
     * ad countdown picks its label from it.
     */
    private boolean controlsVisible = false;

    /**
     * Last state handed to setControlsVisibility, which may lag behind what getPlaybackState would
     * compute now; read by hideControls, the fade listener and updatePlayhead.
     */
    @Nullable
    private PlaybackState playbackState = null;

    private Video video;

    /**
     * Outgoing requests produced by the controls (seek, pause, mute, fullscreen, share-independent
     * actions); returned as is by events().
     */
    private PublishSubject<PlaybackEvent> controlEvents = PublishSubject.create();
    private TouchAreaExpander controlsTouchExtender;

    /**
     * Lets only the first RENDERED_FIRST_FRAME after construction switch to the start layout and
     * flash the controls; nothing in this class sets it back to true.
     */
    private boolean justOpened = true;
    /**
     * Set on stop requests and finish warnings, cleared when a video opens or the track changes;
     * it hides the buffering spinner and, for clips, makes getPlaybackState report
     * PLAYBACK_STOPPED.
     */
    private boolean streamEnded = false;
    /**
     * Blocks showControlsWithFade after VIDEO_PLAYBACK_STOP_REQUESTED until the next FETCHED_VIDEO
     * clears it.
     */
    private boolean controlsDisabled = false;
    /**
     * True between AD_BREAK_STARTED and AD_BREAK_COMPLETED; getPlaybackState then reports
     * AD_PLAYBACK unless an earlier rule in that method wins.
     */
    private boolean adsPlaying;

    private boolean animationInProgress = false;

    /**
     * The running or delayed fade-out of the overlay, kept so taps, seeks and pauses can cancel it
     * before hideControls fires.
     */
    @Nullable
    private ViewPropertyAnimator controlsFadeAnimator = null;

    /**
     * The last playhead passed to updatePlayhead, stored even when the update itself is skipped,
     * so resetPlayheadAfterAd can restore the seek bar after an ad changed its range.
     */
    @Nullable
    private PlaybackEventPlayheadObject lastVideoPlayheadPosition = null;

    public EmbeddedPlayerView(Context context) {
        this(context, null);
    }

    /**
     * Ad countdown subscription, kept apart from subscriptions so it is created only when none is
     * active and so the main stream's completion can end it.
     */
    private Subscription adSubscription;

    public EmbeddedPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view, caches the child widgets, starts in embedded mode with
     * the open-fullscreen icon and no expand stripe, and widens the hit areas of the small
     * buttons.
     */
    public EmbeddedPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.embedded_player, this, true);
        controls = findViewById(R.id.controls);
        programTitle = findViewById(R.id.program_title);
        mute = findViewById(R.id.mute);
        fullscreen = findViewById(R.id.fullscreen);
        seekBar = findViewById(R.id.seekbar);
        playPauseButton = findViewById(R.id.play_pause);
        counterTime = findViewById(R.id.counter_time);
        separatorTime = findViewById(R.id.time_separator);
        totalTime = findViewById(R.id.total_time);
        liveIndicator = findViewById(R.id.live_indicator);
        progressBar = findViewById(R.id.embedded_progress);
        restartPlayback = findViewById(R.id.embedded_restart);
        closeClip = findViewById(R.id.embedded_close);
        adLayer = findViewById(R.id.ads_layer);
        adsRemaining = findViewById(R.id.ad_amount_text);
        adsRemainingOverlay = findViewById(R.id.ad_amount_text_overlay);
        expandStripeView = findViewById(R.id.expand_slider);
        expandStripeViewBackground = findViewById(R.id.expand_slider_background);
        expandStripeView.setVisibility(GONE);
        expandStripeViewBackground.setVisibility(GONE);
        fullscreen.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.open_fullscreen_white));
        fullscreenEnabled = false;
        share = findViewById(R.id.news_share);

        // Registers each small control with the expander using the padding dimensions as extra
        // margins, then installs the expander as the controls layout's TouchDelegate.
        controlsTouchExtender = new TouchAreaExpander(controls);
        for (View target : new View[]{mute, fullscreen, playPauseButton, share, restartPlayback, closeClip, expandStripeView}) {
            controlsTouchExtender.expandTouchArea(target, R.dimen.padding_large, R.dimen.padding_large, R.dimen.padding_big, R.dimen.padding_big);
        }
        controls.setTouchDelegate(controlsTouchExtender);
    }


    /**
     * Immediate hide, also run when the fade finishes: alpha returns to 1 so the next show starts
     * opaque, the animator reference is dropped, widgets are reapplied from the current state and
     * system bars are hidden when fullscreen.
     */
    private void hideControls() {
        controlsVisible = false;
        controls.setVisibility(GONE);
        controls.setAlpha(1);
        controlsFadeAnimator = null;

        setControlsVisibility(getPlaybackState());
        setSystemUiVisibility(false);

        // showControlsWithFade hid the compact ad countdown, so it comes back here while an ad is
        // playing.
        if (playbackState == PlaybackState.AD_PLAYBACK) {
            adsRemaining.setVisibility(VISIBLE);
        }
    }

    /**
     * Stops a pending or running fade and leaves the overlay fully opaque; does nothing when no
     * fade is stored.
     */
    private void cancelControlsFade() {
        if (controlsFadeAnimator != null) {
            // The listener is removed first because cancelling an animator also fires
            // onAnimationEnd, which would otherwise call hideControls.
            controlsFadeAnimator.setListener(null);
            controlsFadeAnimator.cancel();
            controlsFadeAnimator = null;
            controls.setAlpha(1);
        }
    }

    /**
     * Switches fullscreen icon, title style and tablet expand stripe between fullscreen and
     * embedded presentation, then reapplies the state layout; reached from SLIDE and
     * ORIENTATION_CHANGE events, tablet taps and updatePlayerStatus on phones.
     */
    private void adjustPlayerViewToFullscreen(boolean enableFullscreen) {
        if (enableFullscreen) {
            fullscreenEnabled = true;
            // The flag is set before this call because setSystemUiVisibility does nothing unless
            // fullscreen; the system bars follow whether the overlay is currently visible.
            this.setSystemUiVisibility(controls.getVisibility() == View.VISIBLE);
            fullscreen.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.close_fullscreen_white));

            // setTextAppearance(int) exists only from API 23; older versions need the overload
            // that takes a Context.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                programTitle.setTextAppearance(R.style.TextAppearance_Avod_PlayerTitle);
            } else {
                programTitle.setTextAppearance(getContext(), R.style.TextAppearance_Avod_PlayerTitle);
            }

            if (getResources().getBoolean(R.bool.is_tablet)) {
                expandStripeView.setVisibility(VISIBLE);
                expandStripeViewBackground.setVisibility(VISIBLE);
            }
        } else {
            fullscreenEnabled = false;
            fullscreen.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.open_fullscreen_white));
            controls.setPadding(0, 0, 0, 0);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                programTitle.setTextAppearance(R.style.TextAppearance_Avod_EmbeddedPlayerTitle);
            } else {
                programTitle.setTextAppearance(getContext(), R.style.TextAppearance_Avod_EmbeddedPlayerTitle);
            }

            expandStripeView.setVisibility(GONE);
            expandStripeViewBackground.setVisibility(GONE);
            // On an auto-rotating tablet, leaving fullscreen while content is not stopped also
            // hides the overlay.
            if (getResources().getBoolean(R.bool.is_tablet) && VideoUtils.isAutoRotateEnabled(getContext()) && getPlaybackState() != PlaybackState.PLAYBACK_STOPPED) {
                controls.setVisibility(GONE);
            }
        }

        // Run last so the stripe and per-state widgets reflect the fullscreenEnabled value just
        // set.
        setControlsVisibility(getPlaybackState());
    }

    /**
     * Splits milliseconds into hours, minutes and seconds and lets the pattern from getTimeFormat
     * print the fields it wants; positional specifiers let the hour argument be skipped. Example:
     * 3 725 000 ms is 3725 s, giving 1, 2 and 5, printed 1:02:05 for CLIP; 65 000 ms prints 01:05.
     */
    @NonNull
    private String formatTime(long timeInMillis, @NonNull PlayerMode type) {
        String text = getTimeFormat(timeInMillis, type);
        long totalTimeInSeconds = timeInMillis / 1000;
        return String.format(text, totalTimeInSeconds / 3600, totalTimeInSeconds % 3600 / 60, totalTimeInSeconds % 60);
    }

    @NonNull
    private String getTimeFormat(long timeInMillis, @NonNull PlayerMode type) {
        String text;
        switch (type) {
            case LIVE:
                // The threshold is 3600 s times 1000, i.e. 3 600 000 ms, so one hour behind live
                // prints -1:00:00.
                if (timeInMillis >= Hours.ONE.toStandardDuration().getStandardSeconds() * 1000) {
                    text = "-%1$d:%2$02d:%3$02d";
                } else {
                    text = (timeInMillis == 0 ? "" : "-") + "%2$02d:%3$02d";
                }
                break;
            case CLIP:
                text = formatNormalVideoTime(timeInMillis);
                break;
            default:
                text = "";
                break;
        }
        return text;
    }

    @NonNull
    private String formatNormalVideoTime(long timeInMillis) {
        String text;
        if (timeInMillis >= Hours.ONE.toStandardDuration().getStandardSeconds() * 1000) {
            text = "%1$d:%2$02d:%3$02d";
        } else {
            text = "%2$02d:%3$02d";
        }
        return text;
    }

    /**
     * Main-thread dispatcher for incoming events; each case updates shared fields and then
     * widgets. Most payloads are cast without checks, so a wrong payload throws, is caught below,
     * logged and reported, and only that event is dropped while the subscription continues.
     */
    private void listenForEvents(PlaybackEvent event) {
        try {
            switch (event.getType()) {
                case SEEK_ENABLED_CHANGED:
                    if (event.getValue() instanceof Boolean) {
                        setSeekEnabled((Boolean) event.getValue());
                    }
                    break;
                // Re-enables controls after a stop and reinstalls the UI listeners, which
                // release() may have removed.
                case FETCHED_VIDEO:
                    final VideoDataObject videoDataObject = (VideoDataObject) event.getValue();
                    muted = videoDataObject.isStartMuted();
                    video = videoDataObject.getVideo();
                    controlsDisabled = false;
                    setupVideoUIListeners();
                    break;
                case PLAYER_BUFFERING_STARTED:
                    if (!streamEnded) {
                        progressBar.setVisibility(VISIBLE);
                    }
                    break;
                case PLAYER_BUFFERING_COMPLETED:
                    progressBar.setVisibility(INVISIBLE);
                    break;
                case PLAYING_CHANGED:
                    // Only the Boolean half of the pair is read. Playing restarts the fade timer
                    // when the overlay is up; pausing cancels the fade so the controls stay on
                    // screen.
                    final Pair<Boolean, Long> playing = (Pair<Boolean, Long>) event.getValue();
                    if (playing.first) {
                        setPlaying();
                        if (controlsVisible) {
                            showControlsWithFade();
                        }
                    } else {
                        setPaused();
                        cancelControlsFade();
                    }
                    break;
                case PLAYER_VIDEO_OPENED:
                    streamEnded = false;
                    video = ((PlaybackEventStartObject) event.getValue()).getVideo();
                    break;
                case RENDERED_FIRST_FRAME:
                    // Only the first rendered frame of a freshly created view shows the start
                    // layout, and not once the stream has ended.
                    if (justOpened && !streamEnded) {
                        justOpened = false;
                        setControlsVisibility(PlaybackState.PLAYBACK_STARTED);
                        showControlsWithFade();
                    }
                    break;
                case PLAYER_TRACK_CHANGED:
                    streamEnded = false;
                    final PlayerStateObject stateObject = (PlayerStateObject) event.getValue();
                    // Sets LIVE or CLIP mode, which getPlaybackState needs before it reports
                    // anything but PLAYBACK_STARTED, then refreshes the whole overlay.
                    setupVideoType(stateObject.isLive());
                    updatePlayerStatus();
                    break;
                case PLAYHEAD_CHANGED:
                    if (!seeking) {
                        updatePlayhead((PlaybackEventPlayheadObject) event.getValue());
                    }
                    break;
                case AD_BREAK_STARTED:
                    adsPlaying = true;
                    final PlaybackState adState = getPlaybackState();
                    setControlsVisibility(adState);
                    // The PLAYBACK_STARTED branch of setControlsVisibility never touches adLayer,
                    // so it is shown explicitly when the mode is still unknown.
                    if (adState == PlaybackState.PLAYBACK_STARTED) {
                        adLayer.setVisibility(VISIBLE);
                    }
                    break;
                case AD_BREAK_COMPLETED:
                    adsPlaying = false;
                    // updatePlayerStatus has to run before resetPlayheadAfterAd: it moves
                    // playbackState off AD_PLAYBACK, otherwise updatePlayhead would return early
                    // and the seek bar would keep the ad range.
                    updatePlayerStatus();
                    resetPlayheadAfterAd();
                    break;
                case AD_STARTED:
                    if (event.getValue() instanceof Ad) {
                        Ad ad = (Ad) event.getValue();
                        setAdClickListener(ad);
                        seekBar.setProgress(0);
                        // The ad duration becomes the seek bar range so the countdown subscription
                        // can derive progress as max minus remaining seconds times 1000; the bar
                        // is disabled so nobody seeks inside an ad.
                        seekBar.setMax((int) ad.getDuration());
                        seekBar.setEnabled(false);
                    } else {
                        Log.e(TAG, "AD_STARTED payload has a wrong type: " + event.getValue());
                    }
                    break;
                case AD_FINISHED:
                    setAdClickListener(null);
                    break;
                case FINISH_PLAYBACK_REQUESTED:
                    // A true payload tears down subscriptions and listeners; false leaves
                    // everything as is.
                    if ((boolean) event.getValue()) {
                        release();
                    }
                    break;
                case MUTE_EVENT_REQUESTED:
                    muted = (boolean) event.getValue();
                    updatePlayerStatus();
                    break;
                case SLIDE:
                    adjustPlayerViewToFullscreen((boolean) event.getValue());
                    break;
                case ORIENTATION_CHANGE:
                    adjustPlayerViewToFullscreen(((boolean) event.getValue()));
                    break;
                case VIDEO_PLAYBACK_STOP_REQUESTED:
                    // Marks the stream ended, locks out showControlsWithFade and applies the
                    // stopped layout with its restart button. hideControls then reapplies
                    // getPlaybackState, which is PLAYBACK_STOPPED again for a clip but
                    // LIVE_PLAYBACK for a live stream.
                    streamEnded = true;
                    controlsDisabled = true;
                    setControlsVisibility(PlaybackState.PLAYBACK_STOPPED);
                    progressBar.setVisibility(INVISIBLE);
                    hideControls();
                    break;
                case FINISH_PLAYBACK_WARNING:
                    // Unlike a stop request, the controls stay enabled and the system bars are
                    // shown rather than hidden.
                    streamEnded = true;
                    setControlsVisibility(getPlaybackState());
                    progressBar.setVisibility(INVISIBLE);
                    setSystemUiVisibility(true);
                    break;
                case START_NEW_CLIP:
                    controls.setVisibility(GONE);
                    break;
                case PIP_MODE_CHANGED:
                    // Entering picture-in-picture hides the overlay; leaving it changes nothing
                    // here.
                    if ((boolean) event.getValue()) {
                        hideControls();
                    }
                    break;
                default:
                    // Not supported
            }
        } catch (Exception e) {
            Log.d(TAG, "PlayerView subscription threw error " + e.getMessage());
            Log.d(TAG, Log.getStackTraceString(e));
            ErrorReporter.report(e);
        }
    }

    /**
     * Re-enables seeking and replays the stored playhead through updatePlayhead; with no stored
     * playhead the seek bar keeps the ad range.
     */
    private void resetPlayheadAfterAd() {
        seekBar.setEnabled(true);
        if (lastVideoPlayheadPosition == null) {
            Log.e(TAG, "No playhead position store before ad, ignoring");
            return;
        }
        updatePlayhead(lastVideoPlayheadPosition);
    }

    /**
     * Rules are checked in priority order: unknown mode, ended clip, ad break, then mode. So an ad
     * break on an ended clip still reports PLAYBACK_STOPPED, and an ended live stream without ads
     * reports LIVE_PLAYBACK.
     */
    private PlaybackState getPlaybackState() {
        final PlayerMode type = this.type;
        if (type == null || (animationInProgress && type == PlayerMode.LIVE)) {
            return PlaybackState.PLAYBACK_STARTED;
        } else if (type == PlayerMode.CLIP && streamEnded) {
            return PlaybackState.PLAYBACK_STOPPED;
        } else if (adsPlaying) {
            return PlaybackState.AD_PLAYBACK;
        } else if (type == PlayerMode.LIVE) {
            return PlaybackState.LIVE_PLAYBACK;
        } else {
            return PlaybackState.CLIP_PLAYBACK;
        }
    }

    /**
     * Ends both subscriptions and detaches listeners from the play button, seek bar, live
     * indicator, share button and this view; setupVideoUIListeners reinstalls them on the next
     * attach or FETCHED_VIDEO.
     */
    private void release() {
        subscriptions.unsubscribe();
        if (adSubscription != null) {
            adSubscription.unsubscribe();
        }
        playPauseButton.setOnClickListener(null);
        seekBar.setOnSeekBarChangeListener(null);

        liveIndicator.setOnClickListener(null);
        share.setOnClickListener(null);
        setOnClickListener(null);
        setOnTouchListener(null);
    }

    /**
     * Records the state, resets the widgets common to all states (restart hidden, close and mute
     * shown, stripe only for fullscreen tablets), then sets each control per state. With
     * animationInProgress set or a null state only the common reset applies.
     */
    private void setControlsVisibility(PlaybackState state) {
        playbackState = state;
        restartPlayback.setVisibility(GONE);
        closeClip.setVisibility(VISIBLE);
        mute.setVisibility(VISIBLE);
        if (fullscreenEnabled && getResources().getBoolean(R.bool.is_tablet)) {
            expandStripeView.setVisibility(VISIBLE);
            expandStripeViewBackground.setVisibility(VISIBLE);
        } else {
            expandStripeView.setVisibility(GONE);
            expandStripeViewBackground.setVisibility(GONE);
        }
        if (!animationInProgress && state != null) {
            switch (state) {
                // Start layout: every transport control is hidden, leaving mute and close; used
                // before the mode is known and on the first rendered frame.
                case PLAYBACK_STARTED:
                    mute.setVisibility(VISIBLE);
                    programTitle.setVisibility(GONE);
                    seekBar.setVisibility(GONE);
                    seekBar.setEnabled(false);
                    playPauseButton.setVisibility(GONE);
                    liveIndicator.setVisibility(GONE);
                    counterTime.setVisibility(GONE);
                    separatorTime.setVisibility(GONE);
                    totalTime.setVisibility(GONE);
                    fullscreen.setVisibility(GONE);
                    share.setVisibility(GONE);
                    adsRemainingOverlay.setVisibility(GONE);
                    break;
                // Live layout shows the live indicator instead of the separator and total-time
                // pair.
                case LIVE_PLAYBACK:
                    mute.setVisibility(VISIBLE);
                    adLayer.setVisibility(GONE);
                    programTitle.setVisibility(VISIBLE);
                    playPauseButton.setVisibility(VISIBLE);
                    fullscreen.setVisibility(VISIBLE);
                    seekBar.setVisibility(VISIBLE);
                    seekBar.setEnabled(true);
                    liveIndicator.setVisibility(VISIBLE);
                    counterTime.setVisibility(VISIBLE);
                    share.setVisibility(VISIBLE);
                    separatorTime.setVisibility(GONE);
                    totalTime.setVisibility(GONE);
                    adsRemainingOverlay.setVisibility(GONE);
                    break;
                case CLIP_PLAYBACK:
                    mute.setVisibility(GONE);
                    adLayer.setVisibility(GONE);
                    programTitle.setVisibility(VISIBLE);
                    playPauseButton.setVisibility(VISIBLE);
                    fullscreen.setVisibility(VISIBLE);
                    closeClip.setVisibility(VISIBLE);
                    seekBar.setVisibility(VISIBLE);
                    seekBar.setEnabled(true);
                    liveIndicator.setVisibility(GONE);
                    counterTime.setVisibility(VISIBLE);
                    separatorTime.setVisibility(VISIBLE);
                    totalTime.setVisibility(VISIBLE);
                    share.setVisibility(VISIBLE);
                    adsRemainingOverlay.setVisibility(GONE);
                    break;
                case AD_PLAYBACK:
                    // Mute shows during ads only for videos VideoUtils treats as news; the seek
                    // bar stays visible but disabled to show ad progress.
                    mute.setVisibility(VideoUtils.isNewsVideo(video) ? VISIBLE : GONE);
                    adLayer.setVisibility(VISIBLE);
                    programTitle.setVisibility(GONE);
                    seekBar.setVisibility(VISIBLE);
                    seekBar.setEnabled(false);
                    playPauseButton.setVisibility(VISIBLE);
                    liveIndicator.setVisibility(GONE);
                    counterTime.setVisibility(VISIBLE);
                    separatorTime.setVisibility(VISIBLE);
                    totalTime.setVisibility(VISIBLE);
                    fullscreen.setVisibility(VISIBLE);
                    share.setVisibility(GONE);
                    adsRemainingOverlay.setVisibility(VISIBLE);
                    break;
                case PLAYBACK_STOPPED:
                    // Stopped layout replaces the transport controls with the restart button while
                    // fullscreen stays reachable.
                    mute.setVisibility(GONE);
                    adLayer.setVisibility(GONE);
                    programTitle.setVisibility(GONE);
                    seekBar.setVisibility(GONE);
                    seekBar.setEnabled(false);
                    playPauseButton.setVisibility(GONE);
                    liveIndicator.setVisibility(GONE);
                    counterTime.setVisibility(GONE);
                    separatorTime.setVisibility(GONE);
                    totalTime.setVisibility(GONE);
                    restartPlayback.setVisibility(VISIBLE);
                    fullscreen.setVisibility(VISIBLE);
                    share.setVisibility(GONE);
                    adsRemainingOverlay.setVisibility(GONE);
                    break;
            }
        }
    }

    /**
     * Only in fullscreen: clears or sets the fullscreen and hide-navigation flags on the window's
     * decor view, keeping any other flags. The view's Context has to be an Activity, or the cast
     * throws.
     */
    private void setSystemUiVisibility(boolean visible) {
        if (fullscreenEnabled) {
            Log.d(TAG, "Set system UI visible: " + visible);
            View decorView = ((Activity) getContext()).getWindow().getDecorView();
            int uiOptions = decorView.getSystemUiVisibility();
            decorView.setSystemUiVisibility(visible
                    ? uiOptions & ~(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
                    : uiOptions | (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        }
    }

    /**
     * Clips print the position as is. Live prints the distance from the seek bar's end: with max
     * 600 000 and position 540 000 it is min(|540 000 − 600 000|, 600 000) = 60 000, printed
     * -01:00. A disabled live indicator means being at the live edge, so 0 is printed as 00:00.
     */
    private void setCurrentPlayheadPosition(long timeInMillis) {
        boolean isLive = type == PlayerMode.LIVE;

        if (!liveIndicator.isEnabled() && isLive) {
            timeInMillis = 0;
        } else if (isLive) {
            timeInMillis = Math.min(Math.abs(timeInMillis - seekBar.getMax()), seekBar.getMax());
        }

        counterTime.setText(formatTime(timeInMillis, type));
    }

    private void setupVideoType(boolean live) {
        if (live) {
            type = PlayerMode.LIVE;
        } else {
            type = PlayerMode.CLIP;
        }
    }

    /**
     * Installs a handler on each control, replacing earlier ones; called on attach and after
     * FETCHED_VIDEO. Most handlers only emit requests into controlEvents rather than changing
     * playback here.
     */
    private void setupVideoUIListeners() {
        // On an auto-rotating tablet in embedded mode a tap goes fullscreen (SLIDE true) and hides
        // the overlay; otherwise it toggles the overlay and the system bars follow. Returning true
        // consumes every touch event on the view.
        setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // performClick keeps click accessibility events working while the touch listener
                // consumes the gesture.
                performClick();
                cancelControlsFade();
                if (!fullscreenEnabled && VideoUtils.isAutoRotateEnabled(getContext()) && getResources().getBoolean(R.bool.is_tablet)) {
                    controlEvents.onNext(new PlaybackEvent<>(EventType.SLIDE, true));
                    fullscreenEnabled = true;
                    adjustPlayerViewToFullscreen(true);
                    controls.setVisibility(GONE);
                } else {
                    if (controlsVisible) {
                        hideControls();
                    } else {
                        showControlsWithFade();
                    }
                    this.setSystemUiVisibility(controls.getVisibility() == View.VISIBLE);
                }
            }
            return true;
        });

        if (getResources().getBoolean(R.bool.is_tablet)) {
            expandStripeView.setOnClickListener(view -> {
                // Asks for embedded mode with SLIDE false and updates only the flag and the stripe
                // locally.
                controlEvents.onNext(new PlaybackEvent<>(EventType.SLIDE, false));
                fullscreenEnabled = false;
                expandStripeView.setVisibility(GONE);
                expandStripeViewBackground.setVisibility(GONE);
            });
        }

        if (mute != null) {
            mute.setOnClickListener(view -> {
                muted = !muted;
                // The new value is emitted and the icon updated right away, without waiting for a
                // MUTE_EVENT_REQUESTED event to come back.
                controlEvents.onNext(new PlaybackEvent<>(EventType.MUTE_EVENT_REQUESTED, muted));
                this.mute.setImageDrawable(ContextCompat.getDrawable(getContext(), muted
                        ? R.drawable.audio_off_white
                        : R.drawable.audio_on_white));
            });
        }

        if (fullscreen != null) {
            fullscreen.setOnClickListener(view -> {
                // Flips the flag and icon and emits the wanted state; title style and stripe are
                // left to adjustPlayerViewToFullscreen.
                if (fullscreenEnabled) {
                    fullscreenEnabled = false;
                    controlEvents.onNext(new PlaybackEvent<>(EventType.FULLSCREEN_EVENT_REQUESTED, false));
                    fullscreen.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.open_fullscreen_white));
                } else {
                    fullscreenEnabled = true;
                    fullscreen.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.close_fullscreen_white));
                    controlEvents.onNext(new PlaybackEvent<>(EventType.FULLSCREEN_EVENT_REQUESTED, true));
                }
            });
        }

        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags update the counter here; programmatic setProgress calls from
                    // updatePlayhead already set the text themselves.
                    if (fromUser) {
                        setCurrentPlayheadPosition(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    seeking = true;
                    if (liveIndicator != null) {
                        // Dragging means leaving the live edge, so the indicator is enabled, and
                        // the overlay is kept from fading mid-drag.
                        liveIndicator.setEnabled(true);
                    }
                    cancelControlsFade();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    seeking = false;
                    long progress = seekBar.getProgress();
                    if (video != null && video.isLive() && progress != 0 && liveIndicator != null) {
                        liveIndicator.setEnabled(true);
                    }
                    // The request carries the seek bar progress, which updatePlayhead set in
                    // playhead milliseconds; the fade timer restarts once the drag ends.
                    controlEvents.onNext(new PlaybackEvent<>(EventType.SEEK_REQUESTED, progress));
                    showControlsWithFade();
                }
            });
        }

        if (liveIndicator != null) {
            liveIndicator.setOnClickListener(view -> {
                // A disabled indicator stands for being at the live edge; the request asks the
                // player to jump there.
                liveIndicator.setEnabled(false);
                controlEvents.onNext(new PlaybackEvent<>(EventType.SEEK_END_REQUESTED));
            });
        }

        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(view -> {
                if (paused) {
                    controlEvents.onNext(new PlaybackEvent<>(EventType.VIDEO_PLAYBACK_RESUME_REQUESTED));
                } else {
                    controlEvents.onNext(new PlaybackEvent<>(EventType.VIDEO_PLAYBACK_PAUSE_REQUESTED));
                }
            });
        }

        if (share != null) {
            share.setVisibility(VISIBLE);
            share.setOnClickListener(view -> {
                if (video != null) {
                    // News videos get a share intent built with a fixed link, other videos the
                    // default one; the chooser has no title.
                    Intent shareVideo = VideoUtils.isNewsVideo(video)
                            ? ShareIntentFactory.createShareIntentWithUrl(getContext(), video, "https://www.news-portal.example/uutiset")
                            : ShareIntentFactory.createShareIntent(getContext(), video);

                    getContext().startActivity(Intent.createChooser(shareVideo, null));
                }
            });
        }

        if (restartPlayback != null) {
            restartPlayback.setOnClickListener(view -> {
                controlEvents.onNext(new PlaybackEvent<>(EventType.RESTART_CONTENT_REQUESTED, video));
            });
        }

        if (closeClip != null) {
            closeClip.setOnClickListener(view -> {
                controls.setVisibility(GONE);
                controlEvents.onNext(new PlaybackEvent<>(EventType.QUIT_CLIP_PLAYBACK));
            });
        }
    }

    private void setPlaying() {
        paused = false;
        playPauseButton.setImageResource(R.drawable.bt_player_pause);
    }

    private void setPaused() {
        paused = true;
        playPauseButton.setImageResource(R.drawable.bt_player_play);
    }

    private void setSeekEnabled(boolean enabled) {
        seekBar.setEnabled(enabled);
    }

    /**
     * Shows the overlay fully opaque, hides the compact ad countdown and shows system bars, then
     * schedules a 200 ms fade to transparent after 3000 ms whose end calls hideControls. Does
     * nothing after a stop request until controls are re-enabled.
     */
    private void showControlsWithFade() {
        if (controlsDisabled) {
            return;
        }
        controlsVisible = true;
        controls.setVisibility(VISIBLE);
        adsRemaining.setVisibility(GONE);
        setSystemUiVisibility(true);
        (controlsFadeAnimator = controls.animate()
                .alpha(0)
                .setDuration(200)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // During an ad the compact countdown comes back as soon as the fade
                        // starts.
                        if (playbackState == PlaybackState.AD_PLAYBACK) {
                            adsRemaining.setVisibility(VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        hideControls();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .setStartDelay(3000)
        ).start();
    }

    /**
     * Touches on the ad layer count only while the overlay is visible: DOWN is consumed so UP
     * follows, and UP tracks the click, then emits AD_CLICKED and keeps the overlay up when a
     * click-through URL exists, or hides the overlay when none does. Other touches return false;
     * with a null ad UP is consumed without tracking.
     */
    protected void setAdClickListener(@Nullable Ad ad) {
        adLayer.setOnTouchListener((view, motionEvent) -> {
            if (controls.getVisibility() == VISIBLE && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            } else if (controls.getVisibility() == VISIBLE && motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (ad != null) {
                    try {
                        ad.trackClick();
                        Log.d("AdManager", "Ad clickthrough");
                        String clickThroughUrl = ad.getClickThroughUrl();
                        Log.d(TAG, "AD Click through url: " + clickThroughUrl);
                        if (clickThroughUrl != null && !clickThroughUrl.isEmpty()) {
                            controlEvents.onNext(new PlaybackEvent<>(EventType.AD_CLICKED, clickThroughUrl));
                            cancelControlsFade();
                        } else {
                            hideControls();
                        }
                    } catch (Exception e) {
                        // Tracking or URL errors are only logged; the touch is still consumed
                        // below.
                        Log.e(this.getClass().getSimpleName(), "Failed to open ad link: " + e.getMessage());
                        Log.d(this.getClass().getSimpleName(), Log.getStackTraceString(e));
                    }
                }
                performClick();
                return true;
            }
            return false;
        });
    }

    /**
     * Refreshes the mute icon, title and state layout from the shared fields.
     */
    private void updatePlayerStatus() {
        if (mute != null) {
            this.mute.setImageDrawable(ContextCompat.getDrawable(getContext(), muted
                    ? R.drawable.audio_off_white
                    : R.drawable.audio_on_white));
        }

        if (video != null) {
            setVideoData(video);
        }

        setControlsVisibility(getPlaybackState());

        // On phones with auto-rotate enabled, content is forced into fullscreen presentation
        // whenever it is not already.
        if (!getResources().getBoolean(R.bool.is_tablet) && VideoUtils.isAutoRotateEnabled(getContext()) && !fullscreenEnabled) {
            adjustPlayerViewToFullscreen(true);
        }
    }

    /**
     * Stores the playhead, then updates the seek bar only once the mode is known and outside ads.
     * Positions are cast to int milliseconds, which holds durations up to about 24.8 days.
     */
    private void updatePlayhead(PlaybackEventPlayheadObject playhead) {
        lastVideoPlayheadPosition = playhead;
        if (type == null || playbackState == PlaybackState.AD_PLAYBACK) {
            return;
        }
        long currentPosition = playhead.getPositionInMillis();
        long maxPosition = playhead.getDurationInMillis();

        seekBar.setMax((int) maxPosition);
        seekBar.setProgress((int) currentPosition);
        setCurrentPlayheadPosition(currentPosition);

        // Clips show their total duration; live content decides the live-edge indicator from
        // SHOW_AS_LIVE_MILLIS and shows a fixed 00:00 total.
        if (type == PlayerMode.CLIP && !playhead.isLive()) {
            totalTime.setText(formatTime(maxPosition, type));
        } else {
            if (currentPosition > maxPosition - SHOW_AS_LIVE_MILLIS) {
                liveIndicator.setEnabled(false);
            } else {
                liveIndicator.setEnabled(true);
            }
            totalTime.setText("00:00");
        }
    }

    /**
     * Expects a non-null video; updatePlayerStatus calls it only when one is set.
     */
    protected void setVideoData(Video video) {
        this.video = video;
        if (programTitle != null) {
            programTitle.setText(video.getTitle());
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listeners are reinstalled on each attach so a view that was released or reused responds
        // again.
        setupVideoUIListeners();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the main event subscription ends here; adSubscription continues until release() or
        // completion of the event stream.
        subscriptions.unsubscribe();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void listenForEvents(Observable<PlaybackEvent> events) {
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        subscriptions = new CompositeSubscription();
        subscriptions.add(events.observeOn(AndroidSchedulers.mainThread()).subscribe(
                this::listenForEvents, e -> {
                    Log.d(TAG, "PlayerView subscription threw error " + e.getMessage());
                    Log.d(TAG, Log.getStackTraceString(e));
                    ErrorReporter.report(e);
                    controlEvents.onNext(new PlaybackEvent<>(EventType.PLAYER_ERROR, e));
                }, () -> {
                    if (adSubscription != null && !adSubscription.isUnsubscribed()) {
                        adSubscription.unsubscribe();
                    }
                }
        ));

        // Created only when no countdown is active. combineLatest waits until both an
        // ADS_REMAINING and an AD_REMAINING_DURATION event have arrived, then fires on every new
        // value of either, pairing it with the latest of the other.
        if (adSubscription == null || adSubscription.isUnsubscribed()) {
            adSubscription = Observable.combineLatest(events.filter(event -> event.getType().equals(EventType.ADS_REMAINING)),
                    events.filter(event -> event.getType().equals(EventType.AD_REMAINING_DURATION)),
                    Pair::new)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(pair -> {
                        // ADS_REMAINING carries the position in the break and the number of ads;
                        // AD_REMAINING_DURATION carries the remaining seconds.
                        Pair<Integer, Integer> adBreak = (Pair<Integer, Integer>) pair.first.getValue();
                        int positionInAdBreak = adBreak.first;
                        int numberOfAds = adBreak.second;
                        int remainingDuration = (Integer) pair.second.getValue();
                        if (remainingDuration >= 0 && numberOfAds > 0) {
                            Context context = adsRemaining.getContext();
                            // Before the last ad the text announces the next ad, on the last one
                            // the returning video; the format receives position, count and
                            // seconds.
                            String textFormat = positionInAdBreak < numberOfAds
                                    ? context.getString(R.string.next_ad)
                                    : context.getString(R.string.next_video);
                            adsRemaining.setText(String.format(textFormat, positionInAdBreak, numberOfAds, remainingDuration));
                            // The compact text shows while the overlay is hidden, the overlay
                            // label while it is shown.
                            if (!controlsVisible) {
                                adsRemaining.setVisibility(VISIBLE);
                            } else {
                                adsRemainingOverlay.setVisibility(VISIBLE);
                            }

                            adsRemainingOverlay.setText(context.getString(R.string.ad_paused_title, positionInAdBreak, numberOfAds));

                            int max = seekBar.getMax();
                            // Progress is the ad duration set on AD_STARTED minus remaining time
                            // in milliseconds, floored at 0: max 30 000 with 12 s left gives 18
                            // 000, shown as 00:18 of 00:30.
                            int progress = Math.max(max - remainingDuration * 1000, 0);
                            seekBar.setProgress(progress);
                            counterTime.setText(formatTime(progress, PlayerMode.CLIP));
                            totalTime.setText(formatTime(max, PlayerMode.CLIP));
                        } else {
                            // Negative remaining time or an empty break clears and hides the
                            // compact text.
                            adsRemaining.setText("");
                            adsRemaining.setVisibility(GONE);
                        }
                    }, e -> {
                        Log.d(TAG, Log.getStackTraceString(e));
                    });
        }
    }

    @Override
    public Observable<PlaybackEvent> events() {
        return controlEvents;
    }
}
