/*
 * Abstract base fragment for an embedded video player: it owns a PlayerController, listens to its
 * PlaybackEvent stream on the main thread and drives a splash image, play button, related-clip
 * banner, picture-in-picture controls and error dialogs from it. playClip creates the controller
 * around the shared eventSubject, and the fragment later pushes commands such as seek, pause and
 * stop onto that subject. subscribeToEvents does nothing until a controller exists. Playback flags
 * live in an EmbeddedPlayerStatus that survives recreation through the saved-state bundle, while
 * the recommended clip and last background time live in an activity-scoped PlayerStateViewModel.
 * onPause starts a five-minute timer that resets playback unless onResume cancels it first;
 * subclasses supply video binding, orientation, slide and collapse behaviour.
 */
package fi.welnevik.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.firebase.crashlytics.internal.common.CommonUtils;

import common.DeviceUtils;
import common.ErrorReporter;

import config.AppConfig;

import common.ErrorDialogFactory;

import common.PlaybackErrorDialog;

import fi.welnevik.Application;
import fi.welnevik.R;
import fi.welnevik.activities.MainActivity;
import fi.welnevik.activities.PlayerActivity;
import fi.welnevik.domain.ImageList;
import fi.welnevik.domain.Video;
import fi.welnevik.errors.ErrorType;
import fi.welnevik.errors.UnsupportedDeviceException;
import fi.welnevik.playback.EmbeddedPlayerStatus;
import fi.welnevik.playback.PipManager;
import fi.welnevik.playback.PlaybackEvent;
import fi.welnevik.playback.PlayerController;
import fi.welnevik.playback.PlayerStateObject;
import fi.welnevik.playback.PlayerStateViewModel;
import fi.welnevik.playback.VideoDataObject;
import fi.welnevik.playback.WebBrowser;
import fi.welnevik.util.VideoSize;

import java.util.List;
import java.util.concurrent.TimeUnit;

import network.ConnectivityChecker;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.parceler.Parcel;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.PublishSubject;

public abstract class EmbeddedPlayerFragment extends BaseFragment {
    /**
     * Exposed through getLogTag so the static nested AdClosedListener can log with the same tag.
     */
    private static final String TAG = PlayerActivity.class.getCanonicalName();
    protected Video currentVideo;
    /**
     * The fragment's own video id, compared with fetched, current and pending ids to tell it apart
     * from a related clip; resetPlayback sets it to -1.
     */
    private long videoId;
    /**
     * Id that has been requested but not yet fetched, or -1 when none is pending; it stops the
     * same id from being fetched twice.
     */
    private long pendingVideoId;

    /**
     * Passed into every PlayerController this fragment creates and to the PipManager receiver, and
     * used to push commands to the player.
     */
    private PublishSubject<PlaybackEvent> eventSubject = PublishSubject.create();
    private PlayerController playerController;

    /**
     * When non-null, getRemainingSeekMs measures elapsed time from this UTC instant; each
     * PLAYER_TRACK_CHANGED clears it.
     */
    private DateTime pausedAt = null;
    /**
     * Restored in onCreate and stored in onSaveInstanceState under "player-status".
     */
    private final EmbeddedPlayerStatus status = new EmbeddedPlayerStatus();

    private PlayerStateViewModel viewModel;

    /**
     * Null means no event handling; subscribeToEvents, resetPlayback and FINISH_PLAYBACK_REQUESTED
     * manage it.
     */
    private Subscription eventSubscription;
    /**
     * Pending reset timer from startTimer. cancelTimer unsubscribes it but keeps the reference.
     */
    private Subscription timerSubscription;

    static String getLogTag() {
        return TAG;
    }

    /**
     * Returns how far to seek, in ms, as the seek window minus the whole seconds elapsed since
     * pausedAt, or -1 when there is nothing to seek. Example: a configured range of 3600 s gives
     * 3,600,000 ms, which is used if the duration is 5,400,000; after 600 s elapsed, the result is
     * 3,000,000.
     */
    private long getRemainingSeekMs(final long currentDuration) {
        long remainingMs = -1;
        if (pausedAt != null) {
            DateTime now = new DateTime(DateTimeZone.UTC);
            Duration timeDiff = new Duration(pausedAt, now);

            long realMaxSeekMs = 1000L * AppConfig.getConfig().newsStreamMaxSeekRange;
            // A configured range is used only when positive and shorter than the stream. A
            // duration of 0 or less always fails this test, so such streams fall to the 2-hour
            // window.
            if (realMaxSeekMs > 0 && realMaxSeekMs < currentDuration) {
                // use max seek range
            } else {
                if (currentDuration <= 0) {
                    // use maximum seek range
                    realMaxSeekMs = 7200000L;
                } else {
                    realMaxSeekMs = currentDuration;
                }
            }

            // Elapsed time is truncated to whole seconds, so a gap under one second, or one at or
            // beyond the window, leaves the result at -1.
            long elapsedMs = 1000 * timeDiff.getStandardSeconds();
            if (elapsedMs < realMaxSeekMs && (timeDiff.getStandardSeconds() > 0)) {
                remainingMs = realMaxSeekMs - elapsedMs;
            }
        }
        return remainingMs;
    }

    /**
     * Returns the reason enum's name for an UnsupportedDeviceException, or an empty string for any
     * other throwable.
     */
    private String getErrorReason(Throwable throwable) {
        String errorReason = "";
        if (throwable instanceof UnsupportedDeviceException) {
            UnsupportedDeviceException unsupEx = (UnsupportedDeviceException) throwable;
            errorReason = unsupEx.getReason().name();
        }

        return errorReason;
    }

    /**
     * Only a MainActivity host provides picture-in-picture; every caller null-checks the result.
     */
    private PipManager getPipManager() {
        final FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            return ((MainActivity) activity).getPipManager();
        }

        return null;
    }

    /**
     * Central dispatcher for player events, called on the main thread from subscribeToEvents. A
     * RuntimeException thrown here is logged there and does not end the subscription.
     */
    private void handlePlaybackEvent(PlaybackEvent event) {
        switch (event.getType()) {
            // Marking the end before onPlaybackFinished lets the banner and splash logic it
            // triggers see the ended state.
            case FINISH_PLAYBACK_WARNING:
                status.setPlaybackEnded(true);
                this.onPlaybackFinished();
                break;
            case RESTART_CONTENT_REQUESTED:
                status.setPlaybackEnded(false);
                hideSplashScreen();
                break;
            case ORIENTATION_CHANGE: {
                // The value is a Boolean fullscreen flag. The splash returns only when playback
                // ended and no recommended clip is available, because otherwise the banner fills
                // that space.
                boolean fullscreen = (Boolean) event.getValue();
                status.setFullscreen(fullscreen);
                setFullscreen(fullscreen, false);

                updateRelatedClipBanner();

                if (status.getPlaybackEnded() && viewModel != null && viewModel.getRecommendedClip() == null) {
                    showSplashScreen();
                }

                break;
            }
            case FULLSCREEN_EVENT_REQUESTED: {
                // Only forwards to the subclass hooks, and only while attached to an activity.
                boolean fullscreen = (Boolean) event.getValue();
                if (getActivity() == null)
                    break;

                if (fullscreen) {
                    onEnterFullscreen(getActivity());
                } else {
                    onExitFullscreen(getActivity());
                }

                break;
            }
            case QUIT_CLIP_PLAYBACK: {
                stopPlayback();
                break;
            }
            case RENDERED_FIRST_FRAME: {
                hideSplashScreen();
                break;
            }
            case FETCHED_VIDEO: {
                VideoDataObject vdo = (VideoDataObject) event.getValue();
                // The mute setting from the fetch is adopted only for the fragment's own video;
                // related clips keep the mute state set by playClip.
                if (videoId == vdo.getVideo().getId()) {
                    status.setMuted(vdo.isStartMuted());
                }

                status.setPlaybackEnded(false);
                pendingVideoId = -1;
                currentVideo = vdo.getVideo();
                onVideoFetched(currentVideo);

                break;
            }

            case FETCHED_VIDEO_LIVE_IN_PROGRESS: {
                // Re-emitted as FETCHED_VIDEO on eventSubject.
                VideoDataObject vdo = (VideoDataObject) event.getValue();
                // lets treat live as normal case and proceed playback via FETCHED_VIDEO
                eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.FETCHED_VIDEO, vdo));
                break;
            }
            case AD_BREAK_STARTED: {
                hideSplashScreen();
                break;
            }
            case ADS_REMAINING: {
                break;
            }
            case AD_CLICKED: {
                final FragmentActivity activity = getActivity();
                if (activity != null && event.getValue() instanceof String) {
                    openAd(activity, (String) event.getValue());
                }
                break;
            }
            case AD_BREAK_COMPLETED: {
                hideSplashScreen();
                break;
            }
            case AD_REMAINING_DURATION:
                break;
            case PLAYER_ERROR: {
                // Player errors and VIDEO_PLAYBACK_ERROR take the same handleError path.
                Throwable error = (Throwable) event.getValue();
                handleError(error);
                break;
            }
            case ERROR: {
                ErrorType.Type errorType = (ErrorType.Type) event.getValue();
                showErrorDialog(errorType);
                break;
            }
            case VIDEO_PLAYBACK_ERROR:
                final Throwable throwable = (Throwable) event.getValue();
                handleError(throwable);
                break;
            case FINISH_PLAYBACK_REQUESTED: {
                boolean unsubscribe = (Boolean) event.getValue();
                /*
                 * eventSubscription gets set to null by resetPlayback when the Fragment goes away.
                 * We unsubscribe from the old event subscription as soon as we get the request, so no
                 * further events are handled; subscribing again happens in onResume(), playVideo() or playClip().
                 */
                if (unsubscribe) {
                    eventSubscription.unsubscribe();
                    eventSubscription = null;
                }
                break;
            }
            case PLAYING_CHANGED: {
                PipManager pipManager = getPipManager();
                if (pipManager != null) {
                    // The value is a pair of booleans passed to updatePipIcon in the same order.
                    Pair<Boolean, Boolean> pair = (Pair<Boolean, Boolean>) event.getValue();
                    pipManager.updatePipIcon(pair.first, pair.second);
                }
                break;
            }
            case MUTE_EVENT_REQUESTED: {
                status.setMuted((Boolean) event.getValue());
                break;
            }

            case SLIDE: {
                boolean slideOpen = (Boolean) event.getValue();
                status.setFullscreen(slideOpen);
                applySlide(slideOpen);
                if (status.getPlaybackEnded()) {
                    showSplashScreen();
                }
                break;
            }

            case PLAYER_QOS_VIDEO_SIZE: {
                PipManager pipManager = getPipManager();
                if (pipManager != null) {
                    pipManager.updateAspectRatio((VideoSize) event.getValue());
                }
                break;
            }

            case PLAYER_TRACK_CHANGED: {
                PlayerStateObject state = (PlayerStateObject) event.getValue();
                status.setLive(state.isLive());
                // The seek is computed before pausedAt is cleared, because getRemainingSeekMs
                // reads it. Seeking happens only for the fragment's own video with a positive
                // window shorter than the stream duration.
                final long realMaxSeekMs = getRemainingSeekMs(state.getDurationInMillis());

                pausedAt = null;

                if (currentVideo.getId() == videoId &&
                        realMaxSeekMs > 0 &&
                        realMaxSeekMs < state.getDurationInMillis()) {

                    eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.SEEK_REQUESTED, realMaxSeekMs));
                }

                break;
            }
            case PIP_MODE_CHANGED:
                // no-op, handled in onPictureInPictureModeChanged()
                break;
            case PLAYER_RESTART_REQUESTED:
                // Backup video data, when valid, restarts the stream in place and is then
                // discarded. Otherwise detach and attach rebuild the view, which runs
                // onDestroyView and therefore resetPlayback. commitAllowingStateLoss lets this run
                // even after state was saved.
                viewModel.setLastBackgroundTimeMs(System.currentTimeMillis());
                VideoDataObject vdo = playerController.getValidBackupDrmKeyVideoData();
                if (vdo != null) {
                    Log.d(TAG, "DAI Restart video from backup video data");
                    playerController.clearBackupDrmKeyVideoData();
                    playerController.startVideo(vdo);
                } else {
                    Log.d(TAG, "DAI Restart video without backup video data!");
                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager != null) {
                        fragmentManager.beginTransaction()
                                .detach(this)
                                .attach(this)
                                .commitAllowingStateLoss();
                    }
                }
                break;
            default:
                // No operation;
                break;
        }
    }

    /**
     * Playback is paused and picture-in-picture disabled before the browser opens.
     * AdClosedListener re-enables both when the browser closes.
     */
    private void openAd(FragmentActivity activity, String clickThroughUrl) {
        eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.VIDEO_PLAYBACK_PAUSE_REQUESTED));
        setPipEnabled(false);
        WebBrowser.open(activity, clickThroughUrl, new AdClosedListener());
    }

    /**
     * Puts the player into its stopped state with the splash and play button shown, then asks the
     * player to clear ad state, stop and leave fullscreen.
     */
    private void stopPlayback() {
        View view = getView();
        if (view == null) {
            // nothing to stop
            return;
        }

        // showSplashScreen runs before the quit and ended flags are set, so the play button is
        // made visible explicitly below.
        showSplashScreen();
        currentVideo = null;
        pendingVideoId = -1;
        status.setPlaybackEnded(true);
        status.setPlaybackQuit(true);

        View vPlay = view.findViewById(R.id.play_button);
        if (vPlay != null) {
            vPlay.setVisibility(View.VISIBLE);
            // Tapping the button starts a fresh fetch through onPlayClicked.
            vPlay.setOnClickListener(this::onPlayClicked);
        }

        // de-initialize player state
        eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.AD_BREAK_COMPLETED));
        eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.AD_REMAINING_DURATION, -1));
        eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.ADS_REMAINING, new Pair<>(0, 0)));

        // tell fragment to stop-quit-hide playback
        eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.VIDEO_PLAYBACK_STOP_REQUESTED));

        // tell fragment to quit fullscreen
        eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.FULLSCREEN_EVENT_REQUESTED, false));
    }

    /**
     * The banner is visible only when a recommendation exists and playback has ended; viewModel
     * must already be set.
     */
    private void updateRelatedClipBanner() {
        if (getView() == null) {
            return;
        }

        View vBanner = getView().findViewById(R.id.embedded_related_clip_banner);
        vBanner.setVisibility(viewModel.getRecommendedClip() != null && status.getPlaybackEnded() ? View.VISIBLE : View.GONE);
    }

    private void setPipEnabled(final boolean enabled) {
        final PipManager pipManager = getPipManager();
        if (pipManager != null) {
            pipManager.setEnabled(enabled);
        }
    }

    /**
     * Clearing the current and pending ids lets playVideo's guard pass so the video is fetched
     * again. The stored mute flag is passed as playVideo's second argument.
     */
    private void onPlayClicked(View view) {
        currentVideo = null;
        pendingVideoId = -1;
        status.setPlaybackQuit(false);
        playVideo(this.videoId, status.getMuted());
    }

    /**
     * The clip plays inside this same fragment's view, replacing the fragment's own video.
     */
    private void onRelatedClipClicked(View vBanner, Video v, View view) {
        vBanner.setVisibility(View.GONE);
        playClip(getActivity(), getView(), v.getId());
    }

    /**
     * Dropping the recommendation stops it from being offered again when playback next ends.
     */
    private void onRelatedClipClosed(View vBanner, View view) {
        vBanner.setVisibility(View.GONE);
        viewModel.setRecommendedClip(null);
    }

    /**
     * With a recommendation the banner is offered; otherwise the player falls back to the stopped
     * state.
     */
    private void onPlaybackFinished() {
        if (viewModel != null && viewModel.getRecommendedClip() != null) {
            this.showRelatedClip(viewModel.getRecommendedClip());
        } else {
            stopPlayback();
        }
    }

    /**
     * Skipped once playback has ended, so late events cannot uncover an ended player. A non-null
     * animator tag marks a fade already in progress, which prevents it from being restarted.
     */
    private void hideSplashScreen() {
        View view = getView();
        if (view == null || status.getPlaybackEnded()) {
            return;
        }

        View vSplashImage = view.findViewById(R.id.news_splashscreen);
        if (vSplashImage != null && vSplashImage.getVisibility() == View.VISIBLE && vSplashImage.getTag(R.id.animator) == null) {
            long delayMs = 0;
            Object shownAtMs = vSplashImage.getTag(R.id.show_time_ms);
            if (shownAtMs instanceof Long) {
                // Keeps the splash up for at least 2 s after it was shown. Example: shown 500 ms
                // ago gives a 1500 ms delay before the 300 ms fade; shown 2500 ms ago gives 0.
                delayMs = Math.max(0, 2000 - (System.currentTimeMillis() - (long) shownAtMs));
            }

            ViewPropertyAnimator vAnimator = vSplashImage.animate()
                    .setStartDelay(delayMs)
                    .alpha(0)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Clearing the tag when the fade ends lets a later hide start a new
                            // fade.
                            vSplashImage.setTag(R.id.animator, null);
                        }
                    });

            vSplashImage.setTag(R.id.animator, vAnimator);
            vAnimator.start();
        }
        View vPlay = view.findViewById(R.id.play_button);
        if (vPlay != null) {
            vPlay.setVisibility(View.GONE);
        }
        updateRelatedClipBanner();
    }

    /**
     * Fills the related-clip banner with prompt, subtitle and image, and wires taps to play or
     * dismiss it. Any exception, such as a missing view, is logged and the banner is left as it
     * is.
     */
    private void showRelatedClip(Video recommendedClip) {
        if (getView() == null) {
            return;
        }

        View vBanner = getView().findViewById(R.id.embedded_related_clip_banner);
        TextView vTitle = getView().findViewById(R.id.embedded_related_clip_title);
        TextView vPrompt = getView().findViewById(R.id.embedded_related_clip_prompt);
        View vClose = getView().findViewById(R.id.embedded_related_clip_close_area);
        ImageView vImage = getView().findViewById(R.id.embedded_related_clip_image);

        if (vBanner != null) {
            try {
                vBanner.setVisibility(View.VISIBLE);
                // setPrompt
                vPrompt.setText(R.string.related_content_title_news);

                // setTitle
                vTitle.setText(recommendedClip.getSubtitle());

                // setImage
                List images = recommendedClip.getImages(true);
                // The image loads only when the clip has at least one image and the image view
                // exists.
                if (vImage != null && images != null && !images.isEmpty()) {
                    ImageList imageList = new ImageList(images);
                    RequestBuilder<Drawable> request = Glide.with(this)
                            .load(imageList)
                            .fitCenter();

                    request.transition(DrawableTransitionOptions.withCrossFade())
                            .into(vImage);
                }
                vBanner.setOnClickListener(v -> onRelatedClipClicked(vBanner, recommendedClip, v));
                vClose.setOnClickListener(v -> onRelatedClipClosed(vBanner, v));
            } catch (Exception e) {
                Log.d(TAG, "Failed to show a recommendation");
            }
        }
    }

    /**
     * Cancels any pending fade and clears its tag so a later hide can fade again. Alpha is
     * restored to 1 because a finished fade leaves it at 0.
     */
    private void showSplashScreen() {
        if (getView() == null) {
            return;
        }

        ImageView vSplashImage = getView().findViewById(R.id.news_splashscreen);

        Object animator = vSplashImage.getTag(R.id.animator);
        if (animator instanceof ViewPropertyAnimator) {
            ((ViewPropertyAnimator) animator).cancel();
        }
        vSplashImage.setTag(R.id.animator, null);

        vSplashImage.setImageDrawable(getResources().getDrawable(R.drawable.mtvuutiset_splash));
        vSplashImage.setVisibility(View.VISIBLE);
        vSplashImage.setAlpha(1.0f);

        // The play button appears only when playback was quit or has ended, so it never covers an
        // ongoing start.
        if (status.getPlaybackQuit() || status.getPlaybackEnded()) {
            View vPlay = getView().findViewById(R.id.play_button);
            if (vPlay != null) {
                vPlay.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showUnsupportedDeviceDialog(UnsupportedDeviceException.UnsupportedDeviceReasonType reason) {
        try {
            // An IllegalStateException from showing the dialog, for example after state was saved,
            // is swallowed.
            ErrorDialogFactory.create(reason).show(getFragmentManager(), "error_dialog");
        } catch (IllegalStateException e) { /* No crash */ }
    }

    private void cancelTimer() {
        if (this.timerSubscription != null) {
            timerSubscription.unsubscribe();
        }
    }

    private void startTimer() {
        // Only one timer runs at a time. After five minutes it calls resetPlayback on the main
        // thread.
        if (timerSubscription == null || timerSubscription.isUnsubscribed()) {
            this.timerSubscription = Observable
                    .timer(5, TimeUnit.MINUTES)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onTimerExpired, ErrorReporter::logException);
        }
    }

    private void onTimerExpired(Long tick) {
        this.resetPlayback();
    }

    public void collapse() {
        // Sets the shared state to COLLAPSED, then requests non-fullscreen through an
        // ORIENTATION_CHANGE event.
        this.viewModel.setPlayerState(PlayerStateViewModel.PlayerState.COLLAPSED);
        this.eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.ORIENTATION_CHANGE, false));
    }

    public void releaseView() {
        // Requires an attached activity, since getActivity is dereferenced directly.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.resetPlayback();
    }

    public boolean handleBackPress() {
        // Returning true tells the caller the back press was consumed by collapsing.
        if (this.isAdded() && this.isCollapsible()) {
            collapse();
            return true;
        }
        return false;
    }

    public void playVideo(long videoId, boolean isAutoPlay) {
        // A quit state takes precedence: the stopped UI is shown instead of starting playback.
        if (status.getPlaybackQuit()) {
            stopPlayback();
            return;
        }

        if (this.eventSubscription == null) {
            this.subscribeToEvents();
        }
        // Fetches only when nothing is current, or when the requested id is neither current nor
        // pending. Example: current 5, pending -1, request 7 fetches and sets pending to 7; a
        // second request for 7 is skipped.
        if (currentVideo == null || (currentVideo.getId() != videoId && pendingVideoId != videoId)) {
            pendingVideoId = videoId;
            playerController.fetchAndStartVideoMuted(videoId,
                    isAutoPlay);
        }
    }

    /**
     * Called on every FETCHED_VIDEO, after currentVideo has been updated.
     */
    public void onVideoFetched(Video video) {
        this.bindVideo(video);
    }

    public void resetPlayback() {
        // The finish request is emitted before unsubscribing. Dropping the controller afterwards
        // means playClip must build a new one.
        eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.FINISH_PLAYBACK_REQUESTED, true));
        if (this.eventSubscription != null) {
            this.eventSubscription.unsubscribe();
            this.eventSubscription = null;
        }
        this.cancelTimer();
        this.viewModel.reset();
        this.videoId = -1;
        this.pendingVideoId = -1;
        this.playerController = null;
        this.currentVideo = null;
    }

    public void showErrorDialog(ErrorType.Type errorType) {

        // Skips dialogs when there is no live activity or fragment manager to host them.
        if (getActivity() == null ||
                getActivity().isDestroyed() ||
                getFragmentManager() == null) {
            return;
        }

        Log.d(Application.appName, "Trying to show error dialog " + errorType);
        Fragment errorDialog = getFragmentManager().findFragmentByTag("error_dialog");
        // Both dialog helpers share the "error_dialog" tag, so at most one error dialog is shown
        // at a time.
        if (errorDialog == null || !errorDialog.isAdded()) {
            Log.d(Application.appName, "Showing error dialog " + errorType);
            try {
                PlaybackErrorDialog.create(errorType, false).show(getFragmentManager(), "error_dialog");
            } catch (IllegalStateException e) {
                Log.e(Application.appName, Log.getStackTraceString(e));
            }
        }
    }

    public void handleError(Throwable throwable) {
        // Stops playback when a different video is current or a fetch for another id is pending.
        // Example: videoId 42 with pending -1 satisfies the second test and stops.
        if ((this.currentVideo != null && this.currentVideo.getId() != this.videoId) || this.pendingVideoId != this.videoId) {
            stopPlayback();
        }

        ErrorType.Type playbackError = ErrorType.getErrorType(getActivity(), throwable);
        switch (playbackError) {
            case NOT_AVAILABLE:
                ErrorReporter.logException(throwable);
                showErrorDialog(playbackError);
                break;
            case UNSUPPORTED_DEVICE:
                String reasonStr = getErrorReason(throwable);
                ErrorReporter.setCustomKey("Unsupported reason", reasonStr);
                ErrorReporter.logException(throwable);
                // ROOTED is the fallback reason when the throwable is not an
                // UnsupportedDeviceException.
                UnsupportedDeviceException.UnsupportedDeviceReasonType reason = UnsupportedDeviceException.UnsupportedDeviceReasonType.ROOTED;
                if (throwable instanceof UnsupportedDeviceException) {
                    UnsupportedDeviceException unsupEx = (UnsupportedDeviceException) throwable;
                    reason = unsupEx.getReason();
                }
                showUnsupportedDeviceDialog(reason);
                break;
            case UNKNOWN_ERROR:
                ErrorReporter.log(Application.appName, "Unknown exception in news player. Error message: " + throwable.getMessage());
                ErrorReporter.setCustomKey("error code", String.valueOf(playbackError.getErrorCode()));
                ErrorReporter.logException(throwable);
                Log.e(Application.appName, "Could not playback content", throwable);
                showErrorDialog(playbackError);
                break;
            case DRM:
                ErrorReporter.log(TAG, getErrorReason(throwable));
                ErrorReporter.setCustomKey("error code", String.valueOf(playbackError.getErrorCode()));
                ErrorReporter.logException(throwable);
                showErrorDialog(playbackError);
                break;
            case ASSET_ERROR:
                ErrorReporter.setCustomKey("error code", String.valueOf(playbackError.getErrorCode()));
                ErrorReporter.logException(throwable);
                showErrorDialog(playbackError);
                break;
            case PLAYBACK_GENERAL:
                ErrorReporter.log(TAG, "Unknown playback exception, " + throwable.getMessage());
                ErrorReporter.logException(throwable);
                showErrorDialog(playbackError);
                break;
            case PLAYBACK_NETWORK:
            case GEO_LOCATION:
                showErrorDialog(playbackError);
                break;
            case DECODER_EXCEPTION:
                showErrorDialog(playbackError);
                break;
            default:
                // Do not report errors caused by a missing network connection.
                if (!ConnectivityChecker.isConnected(getActivity())) {
                    showErrorDialog(ErrorType.Type.PLAYBACK_NETWORK);
                    break;
                }

                ErrorReporter.log(Application.appName, "Unknown exception in news player. Error message: " + throwable.getMessage());
                ErrorReporter.logException(throwable);
                Log.e(Application.appName, "Could not playback content", throwable);
                showErrorDialog(ErrorType.Type.UNKNOWN_ERROR);
                break;
        }
    }

    public void setFullscreen(boolean fullscreen, boolean animated) {
        applyOrientation(fullscreen, animated);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Outside debug builds, a rooted device is routed through handleError as
        // UNSUPPORTED_DEVICE before anything else.
        if (!DeviceUtils.isDebugBuild() && CommonUtils.isRooted()) {
            Throwable rootDetectedException = new UnsupportedDeviceException(UnsupportedDeviceException.UnsupportedDeviceReasonType.ROOTED);
            handleError(rootDetectedException);
        }

        if (getActivity() != null) {
            // The view model is scoped to the activity, so fragments of the same activity share
            // the recommended clip and the timestamps.
            this.viewModel = new ViewModelProvider(getActivity())
                    .get(PlayerStateViewModel.class);
        }

        if (savedInstanceState != null) {
            // restore status
            Bundle statusBundle = savedInstanceState.getBundle("player-status");
            if (statusBundle != null) {
                this.status.restore(statusBundle);
            }

            // Restoring the background time assumes viewModel was created above, which needs an
            // attached activity.
            viewModel.setLastBackgroundTimeMs(savedInstanceState.getLong("activity-stop-time", 0));
        }
    }

    @Override
    public void onDestroy() {
        if (viewModel != null) {
            viewModel.reset();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Tearing down the view also drops the controller, subscription and timer through
        // resetPlayback.
        this.releaseView();

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Starts the five-minute reset timer and records when the fragment went to the background.
        this.startTimer();
        viewModel.setLastBackgroundTimeMs(System.currentTimeMillis());
        super.onPause();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean inPip) {
        super.onPictureInPictureModeChanged(inPip);

        // The event is emitted whether or not a PipManager exists.
        eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.PIP_MODE_CHANGED, inPip));
        PipManager pipManager = getPipManager();
        if (pipManager == null) {
            return;
        }
        if (inPip) {
            // The PiP receiver is given eventSubject so picture-in-picture controls can post
            // events to the player.
            pipManager.registerPipReceiver(eventSubject);
        } else {
            pipManager.unregisterPipReceiver();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Returning within five minutes cancels the reset. Resubscribing does nothing if
        // resetPlayback has already dropped the controller.
        this.cancelTimer();
        this.subscribeToEvents();
        if (status.getPlaybackQuit()) {
            showSplashScreen();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Bundle status = new Bundle();
        this.status.store(status);
        // These keys must match the ones read in onCreate.
        outState.putBundle("player-status", status);

        outState.putLong("activity-stop-time", viewModel.getLastBackgroundTimeMs());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // An ended player replays FINISH_PLAYBACK_WARNING so the banner or stopped state is
        // rebuilt after a restart.
        if (status.getPlaybackEnded()) {
            eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.FINISH_PLAYBACK_WARNING));
        } else {
            eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.ACTIVITY_ONSTART));
        }

        // Picture-in-picture is enabled only between onStart and onStop.
        setPipEnabled(true);
    }

    @Override
    public void onStop() {
        setPipEnabled(false);
        super.onStop();

        eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.ACTIVITY_ONSTOP));
    }

    public void playClip(FragmentActivity activity, View parent, long vodVideoId) {
        // Replaying the current video is a no-op.
        if (this.currentVideo != null && this.currentVideo.getId() == vodVideoId) {
            return;
        }

        pendingVideoId = vodVideoId;
        currentVideo = null;

        if (playerController == null) {
            // The first call creates the controller around eventSubject. Later calls tell the
            // existing controller a new clip is starting.
            playerController = new PlayerController(activity, parent, eventSubject, false, false);
        } else {
            eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.START_NEW_CLIP));
        }

        showSplashScreen();
        // Mute state is kept only for the fragment's own video. Example: videoId 42 playing clip
        // 99 resets muted to false, and isMuted below is false.
        if (videoId != vodVideoId) {
            status.setMuted(false);
        }

        if (eventSubscription == null) {
            subscribeToEvents();
        }

        boolean isMuted = videoId == vodVideoId && status.getMuted();
        playerController.fetchAndStartVideoMuted(vodVideoId, isMuted);

        updateRelatedClipBanner();
    }

    /**
     * Replaces any previous subscription, so events are never handled twice. Each event's
     * RuntimeException is logged on its own, so one bad event does not end the stream.
     */
    public void subscribeToEvents() {
        if (this.eventSubscription != null) {
            this.eventSubscription.unsubscribe();
        }
        if (playerController == null) {
            return;
        }

        this.eventSubscription = playerController
                .getEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    try {
                        handlePlaybackEvent(event);
                    } catch (RuntimeException e) {
                        ErrorReporter.logException(e);
                    }
                }, ErrorReporter::logException);
    }

    protected void onEnterFullscreen(FragmentActivity activity) {
        // default implementation
    }

    protected void onExitFullscreen(FragmentActivity activity) {
        // default implementation
    }

    /**
     * Called from onVideoFetched with the video just fetched.
     */
    protected abstract void bindVideo(Video video);

    /**
     * Called by setFullscreen, which handles ORIENTATION_CHANGE events.
     */
    protected abstract void applyOrientation(boolean fullscreen, boolean animated);

    /**
     * Decides whether handleBackPress collapses the player instead of letting the back press
     * through.
     */
    protected abstract boolean isCollapsible();

    /**
     * Called for SLIDE events after the fullscreen flag has been updated.
     */
    protected abstract void applySlide(boolean slideOpen);

    /**
     * Class for handling closing of an Ad opened with WebBrowser
     * <p>
     * This class will recursively try to send a message to all visible embedded player fragments
     * to resume their playback.
     */
    @Parcel
    public static class AdClosedListener implements WebBrowser.BrowserCloseListener {
        /**
         * Walks depth-first through the child managers of every added and visible fragment,
         * re-enabling picture-in-picture and requesting resume on each embedded player it finds.
         * Hidden fragments and their children are skipped.
         */
        private void resumeEmbeddedPlayers(FragmentManager fragmentManager) {
            List<Fragment> list = fragmentManager.getFragments();
            for (Fragment fragment : list) {
                if (fragment.isAdded() && fragment.isVisible()) {
                    if (fragment instanceof EmbeddedPlayerFragment) {
                        EmbeddedPlayerFragment player = (EmbeddedPlayerFragment) fragment;
                        player.setPipEnabled(true);
                        player.eventSubject.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.VIDEO_PLAYBACK_RESUME_REQUESTED));
                    }

                    resumeEmbeddedPlayers(fragment.getChildFragmentManager());
                }
            }
        }

        @Override
        public void onBrowserClosed(Activity activity) {
            // Only a FragmentActivity exposes a support fragment manager; any other activity is
            // logged and ignored.
            if (!(activity instanceof FragmentActivity)) {
                Log.e(getLogTag(), "Not a FragmentActivity: " + this);
                return;
            }

            FragmentActivity fragmentActivity = (FragmentActivity) activity;

            FragmentManager fm = fragmentActivity.getSupportFragmentManager();
            resumeEmbeddedPlayers(fm);
        }
    }
}
