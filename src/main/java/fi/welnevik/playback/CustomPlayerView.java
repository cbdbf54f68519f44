/*
 * Draws custom playback controls over the video, turns taps, seek-bar drags and button clicks into
 * PlaybackEvent items on controlEvents (exposed through events()), and updates its widgets from
 * the event stream handed to listenForEvents. Video, duration, playback mode and ad settings are
 * read from a PlayerStateViewModel shared across the activity, and the opened-video LiveData
 * rebuilds titles and input listeners. Controls hide themselves: showPlayerControls arms a
 * debounced timer on userTouchEvents, every touch restarts it, and after three quiet seconds while
 * not paused the header, footer and scrim fade out and are then hidden. During an ad break the
 * seek bar and counters show ad progress, and the last video playhead is restored when the break
 * ends. A FINISH_PLAYBACK_REQUESTED event releases the view, completes controlEvents and removes
 * all children.
 */
package fi.welnevik.playback;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.common.collect.Iterables;

import fi.welnevik.R;
import fi.welnevik.adapters.QuickSwitchAdapter;
import fi.welnevik.domain.Category;
import fi.welnevik.domain.Video;
import fi.welnevik.legacy.utils.ParentalRatingUtil;
import fi.welnevik.util.TouchAreaExpander;

import common.DeviceUtils;
import common.ErrorReporter;
import common.VideoUtils;

import i3.PlaybackItemsBinding;
import i3.PlayerViewBinding;
import i3.SeekItemsBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

import ads.Ad;

/**
 * Player view with custom playback controls.
 */
@SuppressWarnings({"deprecation", "ConstantConditions"})
public class CustomPlayerView extends FrameLayout implements PlayerControls {
    private static final String TAG = "CustomPlayerView";
    // Step for the seek back and forward buttons, in the same millisecond units as the seek bar,
    // so each tap moves the target 15 seconds.
    private static final int SEEK_MILLIS = 15_000;
    // Distance from the end of a non-VOD bar within which the live button is disabled. With a max
    // of 3,600,000, any position above 3,585,000 counts as being at the live edge.
    private static final int SHOW_AS_LIVE_MILLIS = 15_000;
    // Quiet time with no touch after which showPlayerControls' timer starts the fade-out.
    public final static long CONTROLS_HIDE_AFTER_MILLIS = 3_000;
    // Length of each alpha animation started by fadeOutView.
    public final static long CONTROLS_FADE_OUT_DURATION_MILLIS = 200;
    // Scoped to the activity, so this view reads the same video, duration and flags as the rest of
    // the player screen.
    private final PlayerStateViewModel playerStateViewModel;
    private final View decorView;
    private final PlayerViewBinding binding;
    private final PlaybackItemsBinding playbackItemsBinding;
    private final SeekItemsBinding seekItemsBinding;
    private QuickSwitchAdapter relatedCamerasAdapter;
    // Set only by setupVideoType. updatePlayhead does nothing while it is null.
    private PlaybackType type;
    private Category category;
    private List<Video> quickSwitchVideos;
    // Decides which request the play/pause button sends, and while true it stops the hide timer
    // from fading out the controls.
    private boolean paused;
    private boolean isNextEpisode = false;
    private boolean showAdControls = false;
    // Stored so setShowAdControls can show the next-episode button again after an ad break.
    private boolean skipNextAvailable = false;
    // Output stream returned by events(). release completes it, and a completed PublishSubject
    // ignores later onNext calls.
    private PublishSubject<PlaybackEvent> controlEvents = PublishSubject.create();
    // Fed by the seek buttons and debounced in the constructor, so a burst of taps becomes a
    // single SEEK_REQUESTED.
    private PublishSubject<Long> seekEvents = PublishSubject.create();
    // True from a seek-button tap until the debounced request goes out. Meanwhile PLAYHEAD_CHANGED
    // events are ignored so the bar does not jump back to the old position.
    private boolean seeking = false;
    private boolean seekEnabled = true;
    private boolean adBreakOngoing = false;
    private boolean videoLoading = false;
    // The ad countdown subscription. It is swapped out on each listenForEvents call so that only
    // one is active.
    private Subscription adSubscription;
    private boolean playerControlsVisible = false;
    // Stored so setShowAdControls can re-evaluate the quick-switch button when ad mode changes.
    private boolean camsAvailable = false;
    // Latest displayed position, used as the start point when seek previews are preloaded after
    // buffering.
    private long playheadPositionMs = 0;

    // Holds every long-lived subscription of this view. release unsubscribes it as a whole.
    private CompositeSubscription subscriptions = new CompositeSubscription();
    @Nullable
    private Subscription hideControlsTimerSubscription = null;
    // A non-empty list means a fade-out is running. fadeOutPlayerControls uses this as its guard,
    // and cancelControlsFadeOut empties it.
    private final List<ViewPropertyAnimator> controlsFadeOutAnimators = new ArrayList<>(4);
    // Seeded with an item, so a new subscriber gets one at once and the hide countdown starts even
    // if the user never touches the screen.
    private final BehaviorSubject<Object> userTouchEvents = BehaviorSubject.create((Object)null);
    @Nullable
    private PlaybackEventPlayheadObject lastVideoPlayheadPosition = null;
    private TouchAreaExpander controlsTouchExtender;
    // Views that fade and hide together with the scrim. The constructor fills it with the header
    // and footer.
    private final List<View> playerControlViews = new ArrayList<>(3);
    // Decides in handleQuickSwitchVideos whether loaded lists go to the on-screen list or to the
    // quick-switch button. The constructor sets it to false.
    private final boolean relatedCamerasOnScreenEnabled;

    public CustomPlayerView(@NonNull Context context) {
        this(context, null);
    }

    public CustomPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // The context is cast to FragmentActivity, so inflating this view from any other context
    // throws ClassCastException.
    public CustomPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        final FragmentActivity activity = (FragmentActivity) context;
        playerStateViewModel = new ViewModelProvider(activity).get(PlayerStateViewModel.class);
        // Each newly built view puts the shared player state back to NORMAL.
        playerStateViewModel.setPlayerState(PlayerStateViewModel.PlayerState.NORMAL);
        decorView = activity.getWindow().getDecorView();

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToParent true, so the layout becomes this FrameLayout's child.
        binding = PlayerViewBinding.inflate(inflater, this, true);
        // The playback and seek rows are nested layouts, and each is bound separately from its
        // root view.
        playbackItemsBinding = PlaybackItemsBinding.bind(binding.controlsBinding.playbackItemsRoot);
        seekItemsBinding = SeekItemsBinding.bind(binding.seekControlsBinding.seekItemsRoot);

        playerControlViews.add(binding.headerControls);
        playerControlViews.add(binding.footerControls);

        // Gives small controls a larger hit area inside controlsContainer, using dimension
        // resources for the extra margins.
        controlsTouchExtender = new TouchAreaExpander(binding.controlsContainer);
        controlsTouchExtender.expandTouchArea(binding.backButton, R.dimen.player_control_touch_extend, R.dimen.padding_small, R.dimen.player_control_touch_extend, R.dimen.player_control_touch_extend);
        controlsTouchExtender.expandTouchArea(playbackItemsBinding.playPauseButton, R.dimen.player_control_touch_extend, R.dimen.padding_small, R.dimen.player_control_touch_extend, R.dimen.player_control_touch_extend);
        controlsTouchExtender.expandTouchArea(playbackItemsBinding.quickSwitchImage, R.dimen.player_control_touch_extend, R.dimen.player_control_touch_extend, R.dimen.player_control_touch_extend, R.dimen.player_control_touch_extend);
        // These four controls use the smaller padding for their first two margins and the full
        // extension for the other two.
        for (View b: new View[] {playbackItemsBinding.seekBackButton, playbackItemsBinding.seekForwardButton, playbackItemsBinding.nextEpisodeButton, playbackItemsBinding.quickSwitchText}) {
            controlsTouchExtender.expandTouchArea(b, R.dimen.padding_small, R.dimen.padding_small, R.dimen.player_control_touch_extend, R.dimen.player_control_touch_extend);
        }
        binding.controlsContainer.setTouchDelegate(controlsTouchExtender);

        // Sets FLAG_SECURE on the window on non-tablet devices.
        disallowScreenshots();

        // Uses the largest of three insets on left, right and bottom. For example, safe area 0,
        // notch 80 and status bar 60 give 80 px on each of those sides, with no top padding.
        final int insetSize = Math.max(DeviceUtils.getSafeAreaInset(), Math.max(DeviceUtils.getNotchInset(), DeviceUtils.getStatusBarInset()));
        binding.controlsContainer.setPadding(insetSize, 0, insetSize, insetSize);

        relatedCamerasAdapter = new QuickSwitchAdapter();

        relatedCamerasOnScreenEnabled = false;

        // Use debounce to limit seek events
        subscriptions.add(seekEvents.debounce(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread()).subscribe(id -> {
            // Cleared before emitting, so PLAYHEAD_CHANGED updates resume as soon as the request
            // goes out.
            seeking = false;
            controlEvents.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.SEEK_REQUESTED, id));
        }, Throwable::printStackTrace));

        // A null video clears the metadata. Input listeners are attached only when a video is
        // present, and setupButtons resets the quick-switch UI in both cases.
        playerStateViewModel.getOpenedVideoLiveData().observe(activity, playerVideo -> {
            Video video = playerVideo == null ? null : playerVideo.getVideo();
            setVideoData(video);
            if (video != null) {
                setupVideoUIListeners();
            }
            setupButtons(video);
        });

        // The subtitles button is shown only while the view model reports language choices.
        playerStateViewModel.hasLanguageChoicesLiveData().observe(activity, has -> {
            if (has) {
                playbackItemsBinding.subtitlesButton.setVisibility(VISIBLE);
            } else {
                playbackItemsBinding.subtitlesButton.setVisibility(GONE);
            }
        });
        // The next-episode button depends on both a next episode existing and that episode being
        // playable.
        playerStateViewModel.getNextEpisode().observe(activity,
                nextEpisode -> setSkipNextAvailable(nextEpisode != null && nextEpisode.isPlayable()));
    }

    // Copies the id array into one that is one slot longer and puts the new id last. For example,
    // [a, b] becomes [a, b, id]. Ids already present are not checked for.
    private void addReferenceId(ConstraintHelper constraintHelper, int referencedId) {
        int[] referencedIds = constraintHelper.getReferencedIds();
        referencedIds = Arrays.copyOf(referencedIds, referencedIds.length + 1);
        referencedIds[referencedIds.length - 1] = referencedId;
        constraintHelper.setReferencedIds(referencedIds);
    }

    // Every touch anywhere in this view first pushes an item to userTouchEvents, which restarts
    // the auto-hide debounce. Normal dispatch and its result are left unchanged.
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        userTouchEvents.onNext(null);
        return super.dispatchTouchEvent(ev);
    }

    // Stops any running fade and empties the list, so the guard in fadeOutPlayerControls lets the
    // next fade start.
    private void cancelControlsFadeOut() {
        for(ViewPropertyAnimator animator : controlsFadeOutAnimators) {
            animator.cancel();
        }
        controlsFadeOutAnimators.clear();
    }

    // Brings the controls and scrim back to full opacity and visibility, then disarms the hide
    // timer. The timer is taken out of the composite before it is unsubscribed and cleared.
    private void cancelControlsHideTimerAndShowControls() {
        cancelControlsFadeOut();
        for(View view : playerControlViews) {
            view.setVisibility(VISIBLE);
            view.setAlpha(1.0f);
        }
        binding.controlsScrim.setVisibility(VISIBLE);
        binding.controlsScrim.setAlpha(1.0f);
        if (hideControlsTimerSubscription != null) {
            if(subscriptions != null) {
                subscriptions.remove(hideControlsTimerSubscription);
            }
            hideControlsTimerSubscription.unsubscribe();
            hideControlsTimerSubscription = null;
        }
    }

    private void closePauseAd() {
        binding.pauseAdView.close(false, true);
    }

    // On phones the secure flag blocks screenshots and screen recording of the player window.
    private void disallowScreenshots() {
        if (!DeviceUtils.isTablet()) {
            ((Activity) getContext()).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    // Starts a 200 ms fade on the scrim and on each control view. Only the scrim's animation has a
    // listener, and its end is what switches everything to GONE through hidePlayerControls.
    @SuppressLint("RestrictedApi")
    private void fadeOutPlayerControls() {
        if (!controlsFadeOutAnimators.isEmpty()) {
            // Fade out is already running
            return;
        }
        // Cleared when the fade starts, not when it ends, so an ad countdown tick during the fade
        // can already show the countdown text.
        playerControlsVisible = false;
        ViewPropertyAnimator animator = fadeOutView(binding.controlsScrim);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {
                // Posted to the view's message queue, so hidePlayerControls runs after the
                // animation callback has returned.
                post(() -> {
                    hidePlayerControls();
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {}

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        animator.start();
        // Adding the first animator makes the list non-empty, which blocks a second fade from
        // starting while this one runs.
        controlsFadeOutAnimators.add(animator);
        for (View view : playerControlViews) {
            animator = fadeOutView(view);
            animator.start();
            controlsFadeOutAnimators.add(animator);
        }
        // The countdown text follows the ad overlay: it appears as the controls fade during an ad
        // break and stays hidden otherwise.
        binding.adCountdownText.setVisibility(binding.adClickOverlay.getVisibility());
    }

    // Only alpha is animated. The visibility change comes later, from hidePlayerControls.
    private ViewPropertyAnimator fadeOutView(View view) {
        return view.animate().alpha(0.0f).setDuration(CONTROLS_FADE_OUT_DURATION_MILLIS).setInterpolator(new AccelerateInterpolator());
    }

    @NonNull
    private String formatDuration(long duration, @Nullable PlaybackType playbackType, boolean showCurrentPosition) {
        if (playbackType == PlaybackType.VOD || showCurrentPosition || playbackItemsBinding.liveButton.isEnabled()) {
            duration = playbackType == PlaybackType.VOD ? Math.max(0, duration) : Math.min(Math.abs(duration - seekItemsBinding.seekBar.getMax()), seekItemsBinding.seekBar.getMax());
        } else {
            duration = 0;
        }
        return formatTime(duration, playbackType);
    }

    @NonNull
    private String formatTime(long duration, @Nullable PlaybackType playbackType) {
        // Passes true for VOD or a null type. The ad countdown passes null, so ad times use the
        // VOD formatting.
        return PlayerUtilKt.formatTime(duration, playbackType == null || playbackType == PlaybackType.VOD);
    }

    // Dynamic playback becomes CHANNEL, NEWS_LIVE or SIMULCAST, checked in that order. Non-dynamic
    // playback becomes FAKE_LIVE while the video is spoiling, and VOD otherwise.
    private PlaybackType getPlaybackType() {
        final Video video = playerStateViewModel.getVideo();
        if (playerStateViewModel.isDynamic()) {
            if (video != null && video.isChannel()) {
                return PlaybackType.CHANNEL;
            } else if (VideoUtils.isNewsLive(video)) {
                return PlaybackType.NEWS_LIVE;
            } else {
                return PlaybackType.SIMULCAST;
            }
        } else if (video != null && video.isSpoiling()) {
            return PlaybackType.FAKE_LIVE;
        } else {
            return PlaybackType.VOD;
        }
    }

    @DrawableRes
    private int getQuickSwitchImage(PlaybackEvent.EventType eventType) {
        switch (eventType) {
            case RELATED_VIDEOS_LOADED:
                return R.drawable.cams;
            case CHANNELS_LOADED:
                return R.drawable.channels;
            default:
                return R.drawable.icon_episodes;
        }
    }

    // Related videos prefer the subtitle and fall back to the title when the subtitle is empty.
    // Without a current video, the episodes label is used.
    private String getQuickSwitchText(PlaybackEvent.EventType eventType) {
        final Video video = playerStateViewModel.getVideo();
        if (video != null) {
            switch (eventType) {
                case RELATED_VIDEOS_LOADED:
                    return !TextUtils.isEmpty(video.getSubtitle()) ? video.getSubtitle() : video.getTitle();
                case CHANNELS_LOADED:
                    return video.getTitle();
                case CONCURRENT_LIVE_VIDEOS_LOADED:
                    return getResources().getString(R.string.player_live_videos);
                default:
                    return getResources().getString(R.string.episodes);
            }
        }
        return getResources().getString(R.string.episodes);
    }

    // Off-screen mode is decided per list type. A related list needs at least one entry, while the
    // other lists need at least two, so a one-entry episode list leaves the quick-switch button
    // hidden.
    private void handleQuickSwitchVideos(List<Video> videos, PlaybackEvent.EventType eventType) {
        boolean visible = relatedCamerasOnScreenEnabled && (eventType == PlaybackEvent.EventType.RELATED_VIDEOS_LOADED ||
                eventType == PlaybackEvent.EventType.CHANNELS_LOADED ||
                eventType == PlaybackEvent.EventType.CONCURRENT_LIVE_VIDEOS_LOADED);
        if (visible) {
            handleRelatedOnScreen(videos);
        } else {
            binding.relatedCamerasList.setVisibility(GONE);
            visible = eventType == PlaybackEvent.EventType.RELATED_VIDEOS_LOADED ?
                    videos.size() > 0 :
                    videos.size() > 1;
            if (visible) {
                // The icon and label are changed only when the button will be shown. A hidden
                // button keeps its previous text.
                playbackItemsBinding.quickSwitchImage.setImageResource(getQuickSwitchImage(eventType));
                playbackItemsBinding.quickSwitchText.setText(getQuickSwitchText(eventType));
            }
            setCamsAvailable(visible);
        }
    }

    // Gives the adapter the list with the current video, then scrolls to that video's position,
    // found by matching id. When no entry matches, the index is -1 and no scroll happens.
    private void handleRelatedOnScreen(List<Video> videos) {
        Video currentVideo = playerStateViewModel.getVideo();
        if (currentVideo == null) {
            setCamsAvailable(false);
        } else {
            relatedCamerasAdapter.setVideos(currentVideo, videos);
            final int currentVideoIndex = Iterables.indexOf(videos, related -> related.getId() == currentVideo.getId());
            final boolean containsCurrentVideo = currentVideoIndex != -1;
            if (containsCurrentVideo) {
                binding.relatedCamerasList.scrollToPosition(currentVideoIndex);
            }
            setCamsAvailable(true);
        }
    }

    // Immersive full screen. Setting FULLSCREEN is also what isSystemUiVisible reads as "controls
    // hidden".
    @SuppressLint("InlinedApi")
    private void hideSystemUI() {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|
                View.SYSTEM_UI_FLAG_FULLSCREEN|
                View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    // Picture-in-picture can only be queried from API level N, so older devices and contexts
    // without an activity return false.
    private boolean isInPictureInPictureMode() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        Activity activity = DeviceUtils.findActivity(getContext());
        if (activity == null) {
            return false;
        }
        return activity.isInPictureInPictureMode();
    }

    // Shown system bars, meaning FULLSCREEN is clear, stand for visible controls, because
    // showSystemUI clears that flag and hideSystemUI sets it.
    private boolean isSystemUiVisible(int flags) {
        return (flags & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
    }

    // Ids the adapter does not know and videos that cannot be played are ignored without any
    // event.
    private void onRelatedVideoClicked(Long id) {
        Video video = relatedCamerasAdapter.findVideo(id);
        if (video != null && video.isPlayable()) {
            relatedCamerasAdapter.selectVideo(id);
            controlEvents.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.VIDEO_QUICKSWITCH_REQUESTED, video));
        }
    }

    // The resize button appears only when the video and screen aspect ratios differ. Its icon
    // shows whether the next tap zooms in or out.
    private void onResizeModeChanged(PlayerStateViewModel.ResizeMode resizeMode) {
        if (resizeMode != null && resizeMode.isAspectRatioMismatch()) {
            playbackItemsBinding.resizeModeButton.setImageResource(resizeMode.isResizeModeZoomed() ? R.drawable.close_fullscreen_white : R.drawable.open_fullscreen_white);
            playbackItemsBinding.resizeModeButton.setVisibility(VISIBLE);
        } else {
            playbackItemsBinding.resizeModeButton.setVisibility(GONE);
        }
    }

    // Stops animations and subscriptions before completing controlEvents, so no handler emits
    // after completion. Listeners are then detached and all children removed, which leaves this
    // view empty and unusable.
    private void release() {
        cancelControlsFadeOut();
        binding.seekPreview.reset();
        subscriptions.unsubscribe();
        controlEvents.onCompleted();
        playbackItemsBinding.playPauseButton.setOnClickListener(null);
        seekItemsBinding.seekBar.setOnSeekBarChangeListener(null);
        decorView.setOnSystemUiVisibilityChangeListener(null);
        setOnTouchListener(null);
        removeAllViews();
    }

    // The ad break disabled the bar, so it is re-enabled according to seekEnabled. The stored
    // playhead is then redrawn, which only works once showAdControls is false again.
    private void resetPlayheadAfterAd() {
        seekItemsBinding.seekBar.setEnabled(seekEnabled);
        if (lastVideoPlayheadPosition == null) {
            Log.e(TAG, "No playhead position store before ad, ignoring");
            return;
        }
        updatePlayhead(lastVideoPlayheadPosition);
    }

    // Clamps the target to the bar range. For example, progress 10,000 minus 15,000 gives 0, and
    // 3,590,000 plus 15,000 on a 3,600,000 bar gives 3,600,000. The bar moves at once, but the
    // request goes out only after the debounce.
    private void seek(int offset) {
        seeking = true;
        final long suggestedSeekTarget = seekItemsBinding.seekBar.getProgress() + offset;
        final long seekTarget = Math.min((long)Math.max(0, suggestedSeekTarget), (long)seekItemsBinding.seekBar.getMax());
        Video video = playerStateViewModel.getVideo();
        if (video != null) {
            updatePlayhead(new PlaybackEventPlayheadObject(seekTarget, seekItemsBinding.seekBar.getMax(), 0, video.isStreamingLive()));
        }
        seekEvents.onNext(seekTarget);
    }

    // An ad break hides the buffering indicator even while video buffering is flagged.
    private void setAdBreakOngoing(boolean advertising) {
        adBreakOngoing = advertising;
        updateLoadingIndicatorVisibility();
    }

    // Replaces the ad overlay's gesture handling for the given ad. A null ad leaves taps able only
    // to reveal the controls.
    private void setAdClickListener(@Nullable Ad currentAd) {
        GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                int flags = decorView.getSystemUiVisibility();
                boolean isSystemUiVisible = isSystemUiVisible(flags);
                // When controls are hidden, the first tap only brings them back. The ad click is
                // counted only on a tap made while controls are visible.
                if (!isSystemUiVisible) { // Don't trigger ad click event when no player controls shown
                    showSystemUI();
                    showPlayerControls();
                    return true;
                }
                if (currentAd != null) {
                    try {
                        currentAd.trackClick();
                        final String clickUrl = currentAd.getClickThroughUrl();
                        Log.d(TAG, "AD Click through url: " + clickUrl);
                        // An ad without a click-through URL treats the tap as a request to hide
                        // the controls.
                        if (clickUrl == null || clickUrl.isEmpty()) {
                            fadeOutPlayerControls();
                        } else {
                            controlEvents.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.AD_CLICKED, clickUrl));
                        }
                    } catch (Exception ex) {
                        Log.e(getClass().getSimpleName(), "Failed to open Pause ad: " + ex.getMessage());
                        Log.e(getClass().getSimpleName(), Log.getStackTraceString(ex));
                    }
                }
                return true;
            }
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
                userTouchEvents.onNext(null);
                return super.onFling(e1, e2, vX, vY);
            }
        };

        GestureDetectorCompat detector = new GestureDetectorCompat(getContext(), listener);
        // Consumes every event so the detector receives whole gestures and taps do not reach the
        // player view's own toggle listener.
        binding.adClickOverlay.setOnTouchListener((v, event) -> {
            detector.onTouchEvent(event);
            return true;
        });
    }

    // The stored flag survives ad breaks. The button is INVISIBLE rather than GONE, so it keeps
    // its layout space while hidden during ads.
    private void setCamsAvailable(boolean available) {
        camsAvailable = available;
        boolean show = available && !showAdControls && !playerControlViews.contains(binding.relatedCamerasList);
        playbackItemsBinding.quickSwitchButton.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    // Formats with showCurrentPosition false, so live-like types show 0 whenever the live button
    // is disabled.
    private void setCurrentPlayheadPosition(long playheadPositionMs) {
        this.playheadPositionMs = playheadPositionMs;
        playbackItemsBinding.positionText.setText(formatDuration(playheadPositionMs, type, false));
    }

    private void setPaused() {
        paused = true;
        playbackItemsBinding.playPauseButton.setImageResource(R.drawable.bt_player_play);
    }

    // Also clears the cast-connecting overlay and pushes a touch item, so the controls fade three
    // seconds after playback resumes.
    private void setPlaying() {
        paused = false;
        playbackItemsBinding.playPauseButton.setImageResource(R.drawable.bt_player_pause);
        binding.castConnectingView.setVisibility(GONE);
        userTouchEvents.onNext(null);
    }

    /**
     * Show or hide onscreen seek elements based on whether seeking is enabled.
     */
    private void setSeekEnabled(boolean enabled, boolean isAd) {
        // Remembered so ad mode and resetPlayheadAfterAd can reapply it. During an ad the bar
        // stays visible but disabled, and the seek buttons are removed.
        seekEnabled = enabled;
        int visibility = enabled ? VISIBLE : GONE;
        seekItemsBinding.seekBarContainer.setVisibility(visibility);
        seekItemsBinding.seekBar.setEnabled(enabled && !isAd);
        playbackItemsBinding.playPauseButton.setVisibility(visibility);
        int seekButtonVisibility = enabled && !isAd ? VISIBLE : GONE;
        playbackItemsBinding.seekBackButton.setVisibility(seekButtonVisibility);
        playbackItemsBinding.seekForwardButton.setVisibility(seekButtonVisibility);
        setTimeCounterVisibility(visibility);
    }

    // The flag is set first because setCamsAvailable, setSkipNextAvailable and the seek logic read
    // it when they are re-applied below.
    private void setShowAdControls(boolean isAd) {
        showAdControls = isAd;
        int visibility = isAd ? GONE : VISIBLE;
        int adModeVisibility = isAd ? VISIBLE : GONE;
        binding.adTitleText.setVisibility(adModeVisibility);
        binding.titleText.setVisibility(visibility);
        binding.subtitleText.setVisibility(visibility);
        binding.parentalRatingContainer.setVisibility(visibility);
        binding.infoView.setVisibility(visibility);
        // The description is hidden whether or not an ad is showing.
        binding.descriptionText.setVisibility(GONE);
        binding.controlsBinding.leftButtons.setVisibility(visibility);
        binding.controlsBinding.rightButtons.setVisibility(visibility);
        binding.controlsBinding.centerButtons.setVisibility(visibility);
        setCamsAvailable(camsAvailable);
        setSkipNextAvailable(skipNextAvailable);
        setSeekEnabled(seekEnabled, isAd);
    }

    private void setSkipNextAvailable(boolean skipNextAvailable) {
        this.skipNextAvailable = skipNextAvailable;
        playbackItemsBinding.nextEpisodeButton.setVisibility(skipNextAvailable && !showAdControls ? VISIBLE : GONE);
    }

    private void setTimeCounterVisibility(int visibility) {
        playbackItemsBinding.positionText.setVisibility(visibility);
        playbackItemsBinding.timeSeparator.setVisibility(visibility);
        playbackItemsBinding.durationText.setVisibility(visibility);
    }

    // A null video clears the texts and also hides the parental rating container, which a later
    // video makes visible again through showDefaultParentalRatingIcons.
    private void setVideoData(Video video) {
        if (video != null) {
            binding.titleText.setText(video.getTitle());
            final String subtitle = video.getSeasonedSubtitle(getContext());
            binding.subtitleText.setText(subtitle);
            binding.descriptionText.setText(video.getDescription());
            ParentalRatingUtil.showDefaultParentalRatingIcons(binding.parentalRatingContainer, video);
        } else {
            binding.titleText.setText(null);
            binding.subtitleText.setText(null);
            binding.descriptionText.setText(null);
            binding.parentalRatingContainer.removeAllViews();
            binding.parentalRatingContainer.setVisibility(GONE);
        }
    }

    private void setVideoLoading(boolean videoLoading) {
        this.videoLoading = videoLoading;
        updateLoadingIndicatorVisibility();
    }

    // Resets the quick-switch UI until a list-loaded event arrives.
    private void setupButtons(Video video) {
        setCamsAvailable(false);
        binding.relatedCamerasList.setVisibility(GONE);
    }

    // Skipped during ads. AD_BREAK_COMPLETED calls it again once ad mode is off.
    private void setupVideoType() {
        if (showAdControls) {
            return;
        }
        type = getPlaybackType();
        if (type == PlaybackType.VOD) {
            playbackItemsBinding.liveButton.setVisibility(GONE);
        } else {
            // Non-VOD types hide the total duration and show the live button instead.
            playbackItemsBinding.timeSeparator.setVisibility(GONE);
            playbackItemsBinding.durationText.setVisibility(GONE);
            playbackItemsBinding.liveButton.setVisibility(VISIBLE);
            // The button disables itself at once. For FAKE_LIVE it seeks to the bar max, which
            // updatePlayhead limits to the non-spoiling duration. Other types ask the player to
            // jump to the stream end.
            playbackItemsBinding.liveButton.setOnClickListener(v -> {
                playbackItemsBinding.liveButton.setEnabled(false);
                if (type == PlaybackType.FAKE_LIVE) {
                    final long seekLocation = seekItemsBinding.seekBar.getMax();
                    controlEvents.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.SEEK_REQUESTED, seekLocation));
                } else {
                    controlEvents.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.SEEK_END_REQUESTED));
                }
            });
        }
    }

    // Runs each time a non-null video opens, replacing the previous tap, system UI, seek bar and
    // button listeners.
    private void setupVideoUIListeners() {
        GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                int flags = decorView.getSystemUiVisibility();
                boolean isSystemUiVisible = isSystemUiVisible(flags);
                // The system UI state stands for whether the controls are showing, so each tap
                // toggles between the two.
                if (isSystemUiVisible) {
                    hidePlayerControls();
                } else {
                    showPlayerControls();
                }
                return true;
            }
        };

        GestureDetectorCompat detector = new GestureDetectorCompat(getContext(), listener);
        setOnTouchListener((v, ev) -> {
            detector.onTouchEvent(ev);
            return true;
        });
        // When the user reveals the system bars, for example by swiping in immersive mode, the
        // controls are shown as well.
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            boolean isSystemUiVisible = isSystemUiVisible(visibility);
            if (isSystemUiVisible) {
                showPlayerControls();
            }
        });
        seekItemsBinding.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the scrub preview. Programmatic progress changes from
                // updatePlayhead are ignored here.
                if (fromUser) {
                    Video video = playerStateViewModel.getVideo();
                    long durationMillis = playerStateViewModel.getDuration();
                    binding.seekPreview.updateScrubPosition(seekBar, binding.controlsContainer, video, progress, durationMillis);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Enabling the live button makes formatDuration show an offset for live-like
                // types. Showing the controls without a timer keeps them on screen for the whole
                // drag.
                playbackItemsBinding.liveButton.setEnabled(true);
                cancelControlsHideTimerAndShowControls();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                binding.seekPreview.reset();
                // Re-arms the hide timer once the drag ends.
                showPlayerControls();
                long seekLocation = seekBar.getProgress();
                setCurrentPlayheadPosition(seekLocation);
                Video video = playerStateViewModel.getVideo();
                // For live videos, a drop anywhere but position 0 re-enables the jump-to-live
                // button.
                if (video != null && video.isLive() && seekLocation != 0) {
                    playbackItemsBinding.liveButton.setEnabled(true);
                }
                // Drag seeks are sent at once and skip the 500 ms debounce used for button seeks.
                controlEvents.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.SEEK_REQUESTED, seekLocation));
            }
        });
        playbackItemsBinding.playPauseButton.setOnClickListener(v -> {
            if (paused) {
                controlEvents.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.VIDEO_PLAYBACK_RESUME_REQUESTED));
            } else {
                controlEvents.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.VIDEO_PLAYBACK_PAUSE_REQUESTED));
            }
        });
        binding.backButton.setOnClickListener(v -> controlEvents.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.BACK_REQUESTED, true)));
        playbackItemsBinding.seekBackButton.setOnClickListener(v -> seek(-SEEK_MILLIS));
        playbackItemsBinding.seekForwardButton.setOnClickListener(v -> seek(SEEK_MILLIS));
        playbackItemsBinding.nextEpisodeButton.setOnClickListener(v -> controlEvents.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.SKIP_TO_NEXT_EPISODE)));
        playbackItemsBinding.subtitlesButton.setOnClickListener(v -> controlEvents.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.SUBTITLEVIEW_REQUESTED)));
        // Sends the list only when one has been loaded, together with playback progress as a
        // fraction. For example, 900,000 of 3,600,000 gives 0.25.
        playbackItemsBinding.quickSwitchButton.setOnClickListener(v -> {
            if (quickSwitchVideos != null && quickSwitchVideos.size() > 0) {
                controlEvents.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.QUICKSWITCH_VIEW_REQUESTED,
                        new PlaybackEventQuickSwitchObject(quickSwitchVideos, category,
                                (float) seekItemsBinding.seekBar.getProgress() / (float) seekItemsBinding.seekBar.getMax())));
            }
        });
    }

    // The pause ad stays hidden until its image is displayed. Closing it reports PAUSE_AD_CLOSED,
    // requests a resume when hideAds is true, and drops the listener.
    private void showPauseAd(Object adObj) {
        binding.pauseAdView.setPauseAdListener(new PauseAdImageView.PauseAdListener() {
            @Override
            public void onClosed(boolean hideAds) {
                binding.pauseAdView.setVisibility(GONE);
                controlEvents.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.PAUSE_AD_CLOSED));
                if (hideAds) {
                    controlEvents.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.VIDEO_PLAYBACK_RESUME_REQUESTED));
                }
                binding.pauseAdView.setPauseAdListener(null);
            }

            @Override
            public void onAdClicked(String clickThroughUrl) {
                controlEvents.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.PAUSE_AD_CLICKED, clickThroughUrl));
            }

            @Override
            public void onImageLoadingFailed() {
                binding.pauseAdView.setVisibility(GONE);
            }

            @Override
            public void onImageDisplayed() {
                binding.pauseAdView.setVisibility(VISIBLE);
                binding.pauseAdView.requestFocus();
            }
        });
        binding.pauseAdView.init(adObj, true);
    }

    // Keeps the layout flags so the content keeps its size, and only clears the flags that hide
    // the bars.
    @SuppressLint("InlinedApi")
    private void showSystemUI() {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    // INVISIBLE rather than GONE keeps the indicator's layout space.
    private void updateLoadingIndicatorVisibility() {
        binding.loadingIndicator.setVisibility(videoLoading && !adBreakOngoing ? VISIBLE : INVISIBLE);
    }

    /**
     * Change the time counters whenever the playback progresses
     */
    private void updatePlayhead(PlaybackEventPlayheadObject event) {
        // Stored before the early return, so a playhead received during an ad is what
        // resetPlayheadAfterAd redraws later.
        lastVideoPlayheadPosition = event;
        if (type == null || showAdControls) {
            return;
        }
        long durationMillis = event.getDurationInMillis();
        // Once a simulcast is no longer live, the type is recomputed, which can switch it to VOD
        // and hide the live button.
        if (type == PlaybackType.SIMULCAST) {
            if (!event.isLive()) {
                setupVideoType();
            }
        } else if (type == PlaybackType.FAKE_LIVE) {
            Video video = playerStateViewModel.getVideo();
            if (video != null && video.isSpoiling()) {
                // The bar is limited to the part that does not spoil. For example, a duration of
                // 7,200,000 with 5,400,000 non-spoiling gives a max of 5,400,000. Without the
                // spoiling flag, the type is recomputed.
                durationMillis = Math.min(video.getNonSpoilingDuration().getMillis(), durationMillis);
            } else {
                setupVideoType();
            }
        }
        long playheadPosition = event.getPositionInMillis();
        // The millisecond values are cast to int, which holds them only up to Integer.MAX_VALUE,
        // about 24.8 days.
        seekItemsBinding.seekBar.setMax((int) durationMillis);
        // While the user holds the bar, incoming progress is ignored so the thumb stays under the
        // finger.
        if (!seekItemsBinding.seekBar.isPressed()) {
            seekItemsBinding.seekBar.setProgress((int) playheadPosition);
        }
        // The position text is formatted with the live button state from before the check below.
        setCurrentPlayheadPosition(playheadPosition);
        if (type == PlaybackType.VOD && !event.isLive()){
            playbackItemsBinding.durationText.setText(formatTime(durationMillis, type));
        } else {
            // For example, with max 3,600,000 a position of 3,590,000 is past 3,585,000, so the
            // button is disabled because playback is already at the live edge.
            if (playheadPosition > durationMillis - SHOW_AS_LIVE_MILLIS){
                playbackItemsBinding.liveButton.setEnabled(false);
            } else {
                playbackItemsBinding.liveButton.setEnabled(true);
            }
            playbackItemsBinding.durationText.setText(R.string.playback_duration_zero);
        }
    }

    @Override
    public Observable<PlaybackEvent> events() {
        return controlEvents;
    }

    // Cancels the fade and timer first, which also resets alpha to 1, so the views end up GONE at
    // full opacity and are ready to be shown again.
    public void hidePlayerControls() {
        playerControlsVisible = false;
        cancelControlsHideTimerAndShowControls();
        binding.controlsScrim.setVisibility(GONE);
        for (View view : playerControlViews) {
            view.setVisibility(GONE);
        }
        hideSystemUI();
        binding.adCountdownText.setVisibility(binding.adClickOverlay.getVisibility());
    }

    @SuppressLint("CheckResult")
    @Override
    public void listenForEvents(Observable<PlaybackEvent> events) {
        subscriptions.add(events.
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(event -> {
                    try {
                        switch (event.getType()) {
                            case BACK_REQUESTED:
                                showSystemUI();
                                break;
                            // When the activity starts again, the play/pause icon is redrawn from
                            // the stored state.
                            case ACTIVITY_ONSTART:
                                if (paused) {
                                    setPaused();
                                    binding.pauseAdView.onResumed();
                                } else {
                                    setPlaying();
                                }
                                break;
                            case FINISH_PLAYBACK_REQUESTED:
                                // release completes controlEvents, so no event can be emitted
                                // after this case.
                                hidePlayerControls();
                                release();
                                break;
                            case CAST_CONNECTION_LOST:
                                binding.castConnectingView.setVisibility(GONE);
                                break;
                            case CONNECTING_TO_CAST:
                                // Playback is paused while the cast connection is being set up.
                                controlEvents.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.VIDEO_PLAYBACK_PAUSE_REQUESTED));
                                binding.castConnectingView.setVisibility(VISIBLE);
                                break;
                            case CAMERA_QUICKSWITCH_REQUESTED:
                            case ONLINE_QUICKSWITCH_REQUESTED:
                                // The spinner is shown directly here. The next buffering change
                                // sets it again from videoLoading and adBreakOngoing.
                                binding.loadingIndicator.setVisibility(VISIBLE);
                                break;
                            case CHANNELS_LOADED:
                            case RELATED_VIDEOS_LOADED:
                            case CONCURRENT_LIVE_VIDEOS_LOADED:
                            case EPISODE_VIDEOS_LOADED:
                                // Channel and related lists reach this case, but only episode and
                                // concurrent-live events with a PlaybackEventQuickSwitchObject
                                // payload change state.
                                if ((event.getType() == PlaybackEvent.EventType.EPISODE_VIDEOS_LOADED ||
                                        event.getType() == PlaybackEvent.EventType.CONCURRENT_LIVE_VIDEOS_LOADED) &&
                                        event.getValue() instanceof PlaybackEventQuickSwitchObject) {
                                    PlaybackEventQuickSwitchObject payload = (PlaybackEventQuickSwitchObject) event.getValue();
                                    category = payload.getCategory();
                                    quickSwitchVideos = payload.getVideos();
                                    if (quickSwitchVideos != null && !quickSwitchVideos.isEmpty()) {
                                        handleQuickSwitchVideos(quickSwitchVideos, event.getType());
                                    } else {
                                        setCamsAvailable(false);
                                        binding.relatedCamerasList.setVisibility(GONE);
                                    }
                                }
                                break;
                            case FETCHED_VIDEO_LIVE_IN_PROGRESS:
                            case FETCHED_VIDEO:
                                showPlayerControls();
                                break;
                            case PLAYER_BUFFERING_STARTED:
                                setVideoLoading(true);
                                break;
                            case PLAYER_BUFFERING_COMPLETED:
                                setVideoLoading(false);
                                // After buffering, seek previews are preloaded around the current
                                // position.
                                seekItemsBinding.seekBar.setVisibility(VISIBLE);
                                Video video = playerStateViewModel.getVideo();
                                long durationMillis = playerStateViewModel.getDuration();
                                binding.seekPreview.preloadPreviews(video, playheadPositionMs, durationMillis);
                                break;
                            case PLAYHEAD_CHANGED:
                                // Ignored while a button seek is pending, so the bar does not snap
                                // back before the request is sent.
                                if (!seeking) {
                                    updatePlayhead((PlaybackEventPlayheadObject)event.getValue());
                                }
                                break;
                            case PLAYER_TRACK_CHANGED:
                                setupVideoType();
                                break;
                            case SEEK_ENABLED_CHANGED:
                                if (event.getValue() instanceof Boolean) {
                                    setSeekEnabled((Boolean)event.getValue(), showAdControls);
                                }
                                break;
                            case PLAYING_CHANGED:
                                // The value must be a Pair whose first item is a Boolean. A
                                // different type throws, and the try block reports it.
                                if ((Boolean)((Pair) event.getValue()).first) {
                                    setPlaying();
                                } else {
                                    setPaused();
                                }
                                break;
                            case ADS_LOADED:
                                break;
                            case AD_BREAK_STARTED:
                                // The overlay and ad controls come up in immersive mode, with the
                                // buffering spinner suppressed.
                                setAdBreakOngoing(true);
                                hideSystemUI();
                                binding.adClickOverlay.setVisibility(VISIBLE);
                                setShowAdControls(true);
                                break;
                            case AD_BREAK_COMPLETED:
                                // Ad mode is turned off before setupVideoType and
                                // resetPlayheadAfterAd, because both do nothing while
                                // showAdControls is true.
                                setAdBreakOngoing(false);
                                setShowAdControls(false);
                                setupVideoType();
                                resetPlayheadAfterAd();
                                binding.adClickOverlay.setVisibility(GONE);
                                binding.adClickOverlay.setOnTouchListener(null);
                                binding.adCountdownText.setVisibility(GONE);
                                setPlaying();
                                break;
                            case AD_STARTED:
                                if (event.getValue() instanceof Ad) {
                                    Ad currentAd = (Ad)event.getValue();
                                    setAdClickListener(currentAd);
                                    // The bar now shows ad progress from 0 to the ad duration, and
                                    // the countdown subscription moves it.
                                    seekItemsBinding.seekBar.setProgress(0);
                                    seekItemsBinding.seekBar.setMax((int) currentAd.getDuration());
                                    seekItemsBinding.seekBar.setEnabled(false);
                                } else {
                                    Log.e("CustomPlayerView", "AD_STARTED payload has a wrong type: " + event.getValue());
                                }
                                break;
                            case AD_FINISHED:
                                setAdClickListener(null);
                                break;
                            case ADS_REMAINING:
                                break;
                            case PIP_MODE_CHANGED:
                                // Entering picture-in-picture hides the controls and closes any
                                // pause ad. Leaving it changes nothing here.
                                boolean pipModeEnabled = (Boolean)event.getValue();
                                if (pipModeEnabled) {
                                    hidePlayerControls();
                                    closePauseAd();
                                }
                                break;
                            case OPEN_PAUSE_AD:
                                if (event.getValue() != null) {
                                    showPauseAd(event.getValue());
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                        Log.d("PlayerView", "PlayerView subscription threw error " + e.getMessage());
                        Log.d("PlayerView", Log.getStackTraceString(e));
                        ErrorReporter.report(e);
                    }
                }, throwable -> {
                    Log.d("PlayerView", "PlayerView subscription threw error " + throwable.getMessage());
                    Log.d("PlayerView", Log.getStackTraceString(throwable));
                    ErrorReporter.report(throwable);
                    controlEvents.onNext(new PlaybackEvent<>(PlaybackEvent.EventType.PLAYER_ERROR, throwable));
                }));
        // Drops the countdown subscription from an earlier call before a new one may be created.
        if (adSubscription != null) {
            subscriptions.remove(adSubscription);
        }

        if (playerStateViewModel.shouldShowAds()) {
            // combineLatest emits only after both event types have arrived, and then on each new
            // item of either type, pairing it with the latest of the other.
            adSubscription = Observable
                    .combineLatest(
                            events.filter(e -> e.getType().equals(PlaybackEvent.EventType.ADS_REMAINING)),
                            events.filter(e -> e.getType().equals(PlaybackEvent.EventType.AD_REMAINING_DURATION)),
                            Pair::new
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(pair -> {
                        // For example, ADS_REMAINING (2, 3) with a remaining duration of 12 titles
                        // the second of three ads. Because 2 < 3, the next-ad text is used, and on
                        // a 30,000 bar the progress becomes 30,000 − 12,000 = 18,000.
                        Pair<Integer, Integer> remaining = (Pair<Integer, Integer>) pair.first.getValue();
                        int adRemaining = remaining.first;
                        int adCount = remaining.second;
                        int adRemainingDuration = (Integer) pair.second.getValue();
                        Context context = binding.adCountdownText.getContext();
                        // A negative remaining time or zero ads clears both texts and hides the
                        // countdown.
                        if (adRemainingDuration < 0 || adCount <= 0) {
                            binding.adTitleText.setText("");
                            binding.adCountdownText.setText("");
                            binding.adCountdownText.setVisibility(GONE);
                        } else {
                            binding.adTitleText.setText(context.getString(R.string.ad_paused_title, adRemaining, adCount));
                            String duration;
                            if (adRemaining < adCount) {
                                duration = context.getString(R.string.next_ad);
                            } else {
                                duration = context.getString(R.string.next_video);
                            }
                            binding.adCountdownText.setText(String.format(duration, adRemaining, adCount, adRemainingDuration));

                            if (!playerControlsVisible) {
                                // Show "Next ad" text when playback controls are hidden
                                binding.adCountdownText.setVisibility(VISIBLE);
                            }
                            final int max = seekItemsBinding.seekBar.getMax();
                            // The remaining seconds are turned into milliseconds and subtracted
                            // from the max, with 0 as the lower bound when the remaining time is
                            // larger than the bar.
                            final int progress = Math.max(max - adRemainingDuration * 1_000, 0);
                            seekItemsBinding.seekBar.setProgress(progress);
                            playbackItemsBinding.positionText.setText(formatTime(progress, null));
                            playbackItemsBinding.durationText.setText(formatTime(max, null));
                            // The time counters are shown only when seeking is enabled, matching
                            // setSeekEnabled.
                            setTimeCounterVisibility(seekEnabled ? VISIBLE : GONE);
                        }
                    }, (e) -> Log.d("CustomPlayerView", Log.getStackTraceString(e)));
            subscriptions.add(adSubscription);
        }
    }

    // Hides the controls but keeps the scrim on screen, leaving the video dimmed with no controls.
    public void onPlayerControlsBehindWindow() {
        hidePlayerControls();
        binding.controlsScrim.setVisibility(VISIBLE);
        for (View view : playerControlViews) {
            view.setVisibility(GONE);
        }
    }

    @SuppressLint("CheckResult")
    public void showPlayerControls() {
        if (isInPictureInPictureMode()) {
            return;
        }
        playerControlsVisible = true;
        cancelControlsHideTimerAndShowControls();
        showSystemUI();
        hideControlsTimerSubscription = userTouchEvents
                .debounce(CONTROLS_HIDE_AFTER_MILLIS, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .filter(o -> !paused)
                .take(1)
                .subscribe(
                        o -> fadeOutPlayerControls(),
                        Throwable::printStackTrace);
        subscriptions.add(hideControlsTimerSubscription);
        // The ad countdown text is hidden while the full controls are showing, and
        // fadeOutPlayerControls brings it back.
        binding.adCountdownText.setVisibility(GONE);
    }

    // VOD shows the total duration. Every other type shows the live button, and SIMULCAST and
    // FAKE_LIVE are recomputed by updatePlayhead as playback moves.
    private enum PlaybackType {VOD, SIMULCAST, CHANNEL, NEWS_LIVE, FAKE_LIVE}
}
