/*
 * Runs a news video page with an embedded player at the top and a list of curated widgets below
 * it, which reloads every 90 seconds. Taps and lifecycle callbacks send requests as PlaybackEvents
 * on eventSubject. The PlayerControls object given to PlayerController passes any stream it
 * receives into bindListeners, and handlePlaybackEvent turns those events into changes to video,
 * playbackState, muted and paused. Every such change ends in updateControlsForState, which sets
 * the visibility of each control and of the placeholder. Page data flows through loadContent,
 * loadPushContent and fetchCurated into renderContent. renderContent lays the widgets out as a
 * vertical list, or on a tablet in landscape as tabs that show one widget page at a time.
 */
package fi.welnevik.fragments

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.view.ViewPropertyAnimator
import android.view.WindowManager
import android.widget.SeekBar
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.firebase.crashlytics.internal.common.CommonUtils
import fi.welnevik.PageTheme
import fi.welnevik.R
import fi.welnevik.activities.MainActivity
import fi.welnevik.adapters.RecommendationsAdapter
import fi.welnevik.adapters.WidgetsAdapter
import fi.welnevik.analytics.AnalyticsManager
import fi.welnevik.analytics.AnalyticsUtil
import fi.welnevik.api.ApiWrapper
import fi.welnevik.customviews.NotificationToggleView
import fi.welnevik.domain.CuratedContent
import fi.welnevik.domain.CuratedType
import fi.welnevik.domain.Video
import fi.welnevik.errors.ErrorType
import fi.welnevik.errors.UnsupportedDeviceException
import fi.welnevik.playback.PipManager
import fi.welnevik.playback.PlaybackEvent
import fi.welnevik.playback.PlaybackEvent.EventType
import fi.welnevik.playback.PlaybackEventPlayheadObject
import fi.welnevik.playback.PlaybackEventStartObject
import fi.welnevik.playback.PlayerController
import fi.welnevik.playback.PlayerControls
import fi.welnevik.playback.PlayerStateObject
import fi.welnevik.playback.PlayerStateViewModel
import fi.welnevik.playback.VideoDataObject
import fi.welnevik.playback.WebBrowser
import fi.welnevik.playback.formatTime
import fi.welnevik.util.FixedWidthLinearLayoutManager
import fi.welnevik.util.GridSpacingItemDecoration
import fi.welnevik.util.NavigationParams
import fi.welnevik.util.TouchAreaExpander
import fi.welnevik.util.VideoSize
import fi.welnevik.widgets.ContentViewFactory
import fi.welnevik.widgets.DeferredWidgetLoader
import common.DeviceUtils
import common.ErrorReporter
import common.LayoutUtils
import common.NullableUtils
import common.PipStateViewModel
import common.VideoUtils
import common.PlaybackErrorDialog
import config.AppConfig
import i3.NewsPlayerBinding
import i3.PlayerControlsBinding
import i3.RelatedClipBinding
import common.ShareIntentFactory
import ads.Ad
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Duration
import org.parceler.Parcels
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.exceptions.Exceptions
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription
import rx.subscriptions.SerialSubscription
import rx.subscriptions.Subscriptions

/**
 * The binding is nulled in onDestroyView, and every UI helper below returns early without it, so
 * late events and timers do nothing once the view is gone.
 */
class NewsPlayerFragment : BaseFragment() {
    /**
     * True only on a tablet in landscape. renderContent uses it to choose the tab layout over the
     * vertical list, and setTabletLandscape reloads the page when it flips.
     */
    private var tabletLandscape = false
    /**
     * Follows the player's own report in PLAYING_CHANGED and is restored from saved state. It
     * decides whether play/pause asks to resume or to pause, and whether a pause is sent again
     * after a track change or onStart.
     */
    private var paused = false
    /**
     * Starts true; onViewCreated overwrites it before anything is played. Each change is sent to
     * the player and also decides whether picture-in-picture is enabled.
     */
    private var muted = true
    /**
     * Last playhead report, stored even during ads so resumeAfterAd can put the seek bar back
     * where the content was.
     */
    private var playhead: PlaybackEventPlayheadObject? = null
    /**
     * True while the user drags the seek bar, so PLAYHEAD_CHANGED events do not move the thumb
     * under the finger.
     */
    private var seeking = false
    /**
     * The pending fade-out of the controls. Only replaceControlsAnimator swaps it, which cancels
     * the previous one first.
     */
    private var controlsAnimator: ViewPropertyAnimator? = null
    private var controlsVisible = false
    private var pendingShowControls = false
    /**
     * Unwrapped once in onCreate. onStart reads only the push id from it.
     */
    private var analyticsData: Map<AnalyticsUtil.AnalyticsDataKey, Any>? = null
    /**
     * Created in onViewCreated and destroyed in onDestroyView, so it exists exactly while the view
     * does.
     */
    private var playerController: PlayerController? = null
    /**
     * The notification toggle placed first in the phone list. It is created on the first render
     * and reused on every refresh after that.
     */
    private var notificationToggle: NotificationToggleView? = null
    /**
     * Scroll state of the outer widget list, taken by saveWidgetStates and applied at the end of
     * renderContent. It is dropped when the tablet layout changes, because the list is rebuilt.
     */
    private var widgetRecyclerState: Parcelable? = null
    /**
     * Id of the clip last started through startVideo. The kill timer sets it to 0, and onResume
     * then reloads. Clips started from widgets or the related card do not change it.
     */
    private var clipId = 0L
    /**
     * Set when the view is created. refreshHeaderVisibility measures MIN_TIME_WITHOUT_CLIP from
     * here.
     */
    private var startTimeMs = 0L
    /**
     * Once true, neither the push clip id nor the push publish time is used again. It is saved in
     * instance state, so this survives recreation.
     */
    private var pushHandled = false
    /**
     * The related clip card shown after a clip finishes. While it is non-null the big play button
     * stays hidden and the placeholder is not forced on.
     */
    private var recommendedVideo: Video? = null

    // Binding
    private var binding: NewsPlayerBinding? = null
    /**
     * Shared with the activity. It holds lastBackgroundTimeMs and recommendedClip and is reset
     * when this view is destroyed.
     */
    private val playerStateViewModel: PlayerStateViewModel by activityViewModels()
    /**
     * Receives the fullscreen flag on every fullscreen change, in onResume, and as false in
     * onPause.
     */
    private val pipViewModel: PipStateViewModel by activityViewModels()

    // Widget cache
    private val viewCache = mutableMapOf<String, View>()
    /**
     * Saved states of the inner horizontal lists, one per position of the outer adapter, with null
     * where a position has no inner list.
     */
    private val savedWidgetStates = arrayListOf<Parcelable?>()

    /**
     * Each SerialSubscription cancels its previous subscription when given a new one. This one
     * holds the 10-second orientation unlock timer.
     */
    private val orientationSubscription = SerialSubscription()
    /**
     * Holds the page load together with its endless 90-second refresh. Setting it again cancels
     * the previous loop, so only one runs at a time.
     */
    private val loadSubscription = SerialSubscription()
    /**
     * Holds the 5-minute background kill timer started in onPause and cancelled in onResume.
     */
    private val killSubscription = SerialSubscription()

    /**
     * Inner lists taken out of their widgets for the tablet tabs, in the same order as the tabs,
     * so a tab position indexes this list directly.
     */
    private val tabViews = mutableListOf<View>()
    /**
     * -1 means none. In the tablet layout it is the selected tab. In the list layout renderContent
     * uses it once as a scroll target and then resets it to -1.
     */
    private var activeTab = -1
    private var video: Video? = null
    private var playing = false
    private var playbackState: PlaybackState = PlaybackState.PLAYBACK_STOPPED
    /**
     * Changed only inside setFullscreenUi, which also applies the system UI flags that go with it.
     */
    private var fullscreen = false
    /**
     * Set from the track's live flag. When true, the counter shows remaining time and the live
     * indicator replaces the total time.
     */
    private var remainingTimeMode = false
    /**
     * Carries every request this fragment makes. It is also handed to PlayerController and to the
     * picture-in-picture receiver.
     */
    private val eventSubject: PublishSubject<PlaybackEvent<*>> = PublishSubject.create()

    /**
     * Null whenever binding is null, so every controls access is guarded.
     */
    private val controls: PlayerControlsBinding?
        get() = binding?.playerControls

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // On a rooted device outside debug builds an error dialog is shown, but creation
        // continues.
        if (!DeviceUtils.isDebugBuild() && CommonUtils.isRooted()) {
            showThrowable(UnsupportedDeviceException(UnsupportedDeviceException.UnsupportedDeviceReasonType.ROOTED))
        }
        val arguments = arguments
        if (arguments != null && arguments.containsKey("analytics_data")) {
            analyticsData = Parcels.unwrap<Map<AnalyticsUtil.AnalyticsDataKey, Any>>(
                    arguments.getParcelable<Parcelable>("analytics_data"))
            // The key is removed after unwrapping, so a later onCreate with the same arguments
            // leaves analyticsData null.
            arguments.remove("analytics_data")
        }
        // Falls back to 0 when there is no saved state or no stored stop time.
        playerStateViewModel.lastBackgroundTimeMs = bundle?.getLong("activity-stop-time", 0L) ?: 0L
    }

    override fun onCreateView(layoutInflater: LayoutInflater,
                              viewGroup: ViewGroup?,
                              bundle: Bundle?): View {
        // Both flags are false when viewGroup is null, which gives the plain portrait layout.
        val isTablet = viewGroup?.resources?.let { LayoutUtils.isTablet(it) } == true
        val isLandscape = viewGroup?.context?.let { isLandscape(it) } == true
        // Phones in landscape go fullscreen. This has to run before selectLayout, because
        // selectLayout picks the fullscreen layout whenever fullscreen is set.
        setFullscreenUi(!isTablet && isLandscape)
        tabletLandscape = isTablet && isLandscape
        val layoutId = viewGroup?.context?.let { selectLayout(it) } ?: 0
        val openedBinding = NewsPlayerBinding.bind(layoutInflater.inflate(layoutId, viewGroup, false))
        binding = openedBinding
        return openedBinding.root
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Widget states restored here are used by the first renderContent, which passes them to
        // views whose component can hold state.
        if (bundle != null) {
            val states = bundle.getParcelableArrayList<Parcelable>("news-widgets")
            if (states != null) {
                savedWidgetStates.addAll(states)
                Log.d(TAG, "View states restored: ${states.size}")
            }
            pushHandled = bundle.getBoolean("push-handled", false)
        }
        // Without saved state, a clip opened from a notification starts with sound
        val isMuted = bundle?.getBoolean("muted", false)
                ?: (pushHandled || arguments?.getBoolean("opened_from_notification", false) != true)
        setMuted(isMuted)
        setPaused(bundle?.getBoolean("paused", false) ?: false)
        activeTab = bundle?.getInt("active-tab", -1) ?: -1
        startTimeMs = System.currentTimeMillis()
        // A saved clip-id exists only for a clip other than clipId, that is, one started from a
        // widget or the related card, because onSaveInstanceState writes it only then.
        var restoredClipId = bundle?.let { NullableUtils.toLongOrNull(it.getLong("clip-id", 0L)) }
        // Without a saved id, the clip currently held in video is reloaded unless it is the page's
        // own start clip, which renderContent finds again by itself.
        if (restoredClipId == null) {
            restoredClipId = video?.id
            if (restoredClipId != null && restoredClipId == clipId) {
                restoredClipId = null
            }
        }
        // Clearing the video and then entering PLAYBACK_STARTING is the exact condition
        // renderContent's embedded-player branch waits for before it starts a clip.
        setVideo(null)
        setPlaybackState(PlaybackState.PLAYBACK_STARTING)
        // The PlayerControls object offers no events of its own and passes any stream given to
        // listenForEvents into bindListeners, so player events reach handlePlaybackEvent.
        playerController = PlayerController(requireActivity(), view, eventSubject, false, false, object : PlayerControls {
            override fun events(): Observable<PlaybackEvent<*>> {
                return Observable.empty()
            }

            override fun listenForEvents(observable: Observable<PlaybackEvent<*>>?) {
                if (observable != null) {
                    bindListeners(observable)
                }
            }
        })
        setupClickListeners()
        expandControlTouchAreas()
        // Runs after playerController exists, because renderContent can call startVideo, which
        // needs the controller.
        loadContent(restoredClipId)
    }

    /**
     * Always unmutes, which also enables picture-in-picture through updatePipForMute.
     */
    fun resetMuteFor(keyCode: Int) {
        setMuted(false)
    }

    /**
     * On phones, fullscreen follows landscape. A tablet turned to landscape keeps its current
     * fullscreen state and switches to the tab layout instead.
     */
    override fun onConfigurationChanged(configuration: Configuration) {
        super.onConfigurationChanged(configuration)
        val isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val context = context ?: return
        val isTablet = LayoutUtils.isTablet(context.resources)
        if (!isTablet || !isLandscape) {
            setFullscreenUi(isLandscape)
        }
        // Reloads the page only when the tablet-landscape flag actually changes.
        setTabletLandscape(isLandscape && isTablet, true)
        val rootContainer = binding?.root
        if (rootContainer != null) {
            // The new layout is applied in place on the existing root, so the binding stays valid.
            LayoutUtils.applyLayout(rootContainer, selectLayout(isLandscape))
        }
        updateControlsForState()
        // Binds the related clip card again so it shows up in the newly applied layout.
        refreshEmbeddedClip()
    }

    override fun onPause() {
        pipViewModel.setFullscreen(false)
        // Drops any pending orientation unlock, since orientation is set explicitly just below.
        orientationSubscription.set(Subscriptions.empty())
        // Saves scroll positions before the view can be destroyed, so onSaveInstanceState writes
        // current values.
        saveWidgetStates()
        val activity = activity
        if (activity != null) {
            // Phones are locked back to portrait while paused; tablets are left free to rotate.
            activity.requestedOrientation = if (LayoutUtils.isTablet(activity.resources)) ActivityInfo.SCREEN_ORIENTATION_USER
                                            else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            activity.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // If the fragment stays paused for 5 minutes, playback is ended; onResume cancels this.
        startKillTimer()
        super.onPause()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode)
        // Sent on eventSubject first, so the player hears of the mode change before the receiver
        // is registered.
        eventSubject.onNext(PlaybackEvent(EventType.PIP_MODE_CHANGED, isInPictureInPictureMode))
        if (isInPictureInPictureMode) {
            // While in picture-in-picture the receiver feeds the window's actions into
            // eventSubject, and the controls are hidden because they cannot be used there.
            getPipManager()?.registerPipReceiver(eventSubject)
            setControlsVisible(false)
        } else {
            getPipManager()?.unregisterPipReceiver()
        }
    }

    override fun onResume() {
        super.onResume()
        // Cancels the kill timer if it has not fired yet.
        killSubscription.set(Subscriptions.empty())
        val activity = activity
        if (activity != null) {
            activity.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            // Orientation is unlocked in onResume, so rotating while playing switches between the
            // phone's normal and fullscreen layouts through onConfigurationChanged.
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
        }
        pipViewModel.setFullscreen(fullscreen)
        // clipId is zero only after the kill timer fired, or when no clip was ever started. A page
        // load still running, like the one onViewCreated began, is left to finish.
        if (clipId == 0L && loadSubscription.get().isUnsubscribed) {
            Log.d(TAG, "Resume video after being killed in background")
            loadContent(null)
        }
        if (tabletLandscape) {
            // Both toggles are initialized again because the state they show may have changed
            // while the fragment was in the background.
            binding?.tabletLandscapeNotificationToggle?.initialize(this)
        }
        notificationToggle?.initialize(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("news-widgets", savedWidgetStates)
        outState.putBoolean("push-handled", pushHandled)
        outState.putBoolean("muted", this.muted)
        outState.putBoolean("paused", this.paused)
        val video = this.video
        if (video != null) {
            val videoId = video.id
            // The page's start clip is not saved, because renderContent starts it again from the
            // page data.
            if (videoId != clipId) {
                outState.putLong("clip-id", videoId)
            }
        }
        outState.putInt("active-tab", activeTab)
    }

    override fun onStart() {
        super.onStart()
        val activity = activity
        if (activity is MainActivity) {
            // Locks orientation through the activity's own method while visible; onStop releases
            // it.
            activity.setOrientationLocked(true)
        }
        val metadata = AnalyticsManager.getMetadata(AnalyticsManager.AnalyticsFiamSection.NEWS)
        val pushId = AnalyticsUtil.findMetadataOrNull(analyticsData,
                AnalyticsUtil.AnalyticsDataKey.ANALYTICS_DATA_PUSH_ID, true)
        // A push id is added only when it is a String, so page views opened without a push carry
        // no push metadata.
        if (pushId is String) {
            metadata[AnalyticsManager.AnalyticsMetadata.ANALYTICS_METADATA_PUSH_ID] = pushId
        }
        AnalyticsManager.sendPageViewEvent(AnalyticsManager.PagePath.ANALYTICS_PAGE_UUTISET_24.toString(), metadata)
        updatePipForMute()
        eventSubject.onNext(PlaybackEvent<Any>(EventType.ACTIVITY_ONSTART))
        // Sends a pause request after ACTIVITY_ONSTART so the player receives the paused state
        // again.
        if (paused) {
            eventSubject.onNext(PlaybackEvent<Any>(EventType.VIDEO_PLAYBACK_PAUSE_REQUESTED))
        }
    }

    override fun onStop() {
        eventSubject.onNext(PlaybackEvent<Any>(EventType.ACTIVITY_ONSTOP))
        // Picture-in-picture is turned off while stopped; onStart enables it again through
        // updatePipForMute when not muted.
        setPipEnabled(false)
        val mainActivity = activity as? MainActivity
        mainActivity?.setOrientationLocked(false)
        super.onStop()
    }

    override fun onDestroyView() {
        // Cancelling the load subscription also stops the 90-second refresh, so renderContent
        // cannot run without a view.
        orientationSubscription.set(Subscriptions.empty())
        loadSubscription.set(Subscriptions.empty())
        playerStateViewModel.reset()
        tabViews.clear()
        viewCache.clear()
        // The adapter is detached before binding is cleared, because the binding is the only path
        // to the list.
        binding?.widgetRecycler?.widgetRecycler?.adapter = null
        notificationToggle = null
        playerController?.destroy()
        playerController = null
        binding = null
        super.onDestroyView()
    }

    fun updatePipForMute() {
        // Picture-in-picture is allowed only while the sound is on.
        setPipEnabled(!muted)
    }

    fun getEventSubject(): PublishSubject<PlaybackEvent<*>> = eventSubject

    fun setPipEnabled(enabled: Boolean) {
        getPipManager()?.setEnabled(enabled)
    }

    fun bindListeners(allEvents: Observable<PlaybackEvent<*>>) {
        // Clears earlier subscriptions first, so a second stream replaces the old handlers instead
        // of adding more of them.
        subscriptions.clear()
        // Events are handled on the main thread because handlePlaybackEvent changes views.
        subscriptions.add(allEvents.observeOn(AndroidSchedulers.mainThread()).subscribe({ playbackEvent ->
            handlePlaybackEvent(playbackEvent)
        }, { onPlaybackError(it) }))

        // combineLatest emits only after one ADS_REMAINING and one AD_REMAINING_DURATION event
        // have both been seen. After that, either event re-emits with the latest value of the
        // other. For example, a pair (2, 3) followed by a duration of 12 gives ((2, 3), 12).
        subscriptions.add(Observable.combineLatest(
                allEvents.filter { playbackEvent ->
                    playbackEvent.type == EventType.ADS_REMAINING
                },
                allEvents.filter { playbackEvent ->
                    playbackEvent.type == EventType.AD_REMAINING_DURATION
                }
        ) { adsRemaining: PlaybackEvent<*>, adRemainingDuration: PlaybackEvent<*> ->
            // Current ad and total ads in the break, paired with the remaining duration of the current ad
            kotlin.Pair(adsRemaining.value as Pair<Int, Int>, adRemainingDuration.value as Int)
        }.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe({ updateAdCounter(it) }, {
            logAdTimerError(it)
        }))
    }

    /**
     * A failure on the event stream is logged, reported and then sent on eventSubject as a
     * PLAYER_ERROR event.
     */
    private fun onPlaybackError(e: Throwable) {
        Log.d(TAG, "PlayerView subscription threw error", e)
        ErrorReporter.report(e)
        eventSubject.onNext(PlaybackEvent(EventType.PLAYER_ERROR, e))
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setAdTouchListener(ad: Ad?) {
        // The ad layer takes touches only while the controls are visible. Otherwise it returns
        // false, and the tap reaches the layers below, where the root listener shows the controls.
        controls?.adsLayer?.setOnTouchListener { view, event ->
            if (controlsVisible) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // Consuming ACTION_DOWN is needed for the matching ACTION_UP to arrive at
                        // this listener.
                        true
                    }
                    MotionEvent.ACTION_UP -> {
                        // With no ad set, ACTION_UP is still consumed but nothing happens.
                        if (ad != null) {
                            try {
                                ad.trackClick()
                                val clickThroughUrl = ad.getClickThroughUrl()
                                Log.d(TAG, "AD Click through url: $clickThroughUrl")
                                // A null or empty click-through URL still tracks the click and
                                // hides the controls, but opens nothing.
                                if (clickThroughUrl != null && clickThroughUrl.isNotEmpty()) {
                                    eventSubject.onNext(PlaybackEvent(EventType.AD_CLICKED, clickThroughUrl))
                                    activity?.let {
                                        openAdLink(it, clickThroughUrl)
                                    }
                                }
                                setControlsVisible(false)
                            } catch (e: Exception) {
                                Log.e(TAG, "Failed to open ad link", e)
                            }
                            // Called for accessibility, since this touch listener replaces normal
                            // click handling.
                            view.performClick()
                        }
                        true
                    }
                    else -> {
                        false
                    }
                }
            } else {
                false
            }
        }
    }

    private fun setupClickListeners() {
        val controlsBinding = controls ?: return
        controlsBinding.mute.setOnClickListener(::onMuteClicked)
        controlsBinding.playPause.setOnClickListener(::onPlayPauseClicked)

        controlsBinding.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user update the counter live. Progress set by code goes
                // through updatePlayhead, which updates the counter itself.
                if (fromUser) {
                    showControls()
                    updateCounter(progress.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                seeking = true
                // Re-enabled at the start of a drag. On release, a live stream disables it again
                // for any position other than 0.
                controls?.liveIndicator?.isEnabled = true
                // Cancels the fade so the controls stay up during the drag.
                replaceControlsAnimator(null)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seeking = false
                val position = seekBar.progress.toLong()
                if (video?.isLive == true && position != 0L) {
                    controls?.liveIndicator?.isEnabled = false
                }
                // Seek bar units are milliseconds, because updatePlayhead fills progress and max
                // from millisecond values.
                getEventSubject().onNext(PlaybackEvent(EventType.SEEK_REQUESTED, position))
                showControls()
            }
        })
        controlsBinding.newsShare.setOnClickListener(::onShareClicked)
        controlsBinding.root.setOnClickListener(::onRootClicked)
        controlsBinding.liveIndicator.setOnClickListener(::onSeekEndClicked)
        controlsBinding.embeddedClose.setOnClickListener(::onStopClicked)

        arrayOf(controlsBinding.fullscreen, controlsBinding.expandSlider).forEach { view ->
            view.setOnClickListener(::onFullscreenClicked)
        }

        binding?.let { binding ->
            binding.playButton.setOnClickListener(::onPlayButtonClicked)

            binding.categoryTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    // Passes false so selecting the page does not select the tab again from inside
                    // the tab listener.
                    selectTab(tab.position, false)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {}

                override fun onTabReselected(tab: TabLayout.Tab) {}
            })
        }
    }

    private fun onStopClicked(view: View) {
        eventSubject.onNext(PlaybackEvent<Any>(EventType.VIDEO_PLAYBACK_STOP_REQUESTED))
    }

    private fun onShareClicked(view: View) {
        showControls()
        val video = video ?: return
        val context = context ?: return
        // News videos are shared with the fixed page address given here, other videos with the
        // factory's default share intent.
        val intent = if (VideoUtils.isNewsVideo(video)) {
            ShareIntentFactory.createShareIntentWithUrl(context, video, "https://www.news.example/uutiset")
        } else {
            ShareIntentFactory.createShareIntent(context, video)
        }
        context.startActivity(Intent.createChooser(intent, null))
    }

    private fun onPlayPauseClicked(view: View) {
        showControls()
        // Asks for the opposite of the current state. paused itself changes only when the player
        // reports PLAYING_CHANGED.
        getEventSubject().onNext(PlaybackEvent<Any>(if (paused) EventType.VIDEO_PLAYBACK_RESUME_REQUESTED else EventType.VIDEO_PLAYBACK_PAUSE_REQUESTED))
    }

    private fun onMuteClicked(view: View) {
        showControls()
        setMuted(!this.muted)
    }

    private fun onSeekEndClicked(view: View) {
        showControls()
        // The live button stays disabled until updatePlayhead finds the playhead more than
        // LIVE_BEHIND_TIME_MS behind the end.
        view.isEnabled = false
        eventSubject.onNext(PlaybackEvent<Any>(EventType.SEEK_END_REQUESTED))
    }

    private fun onRootClicked(view: View) {
        if (controlsVisible) {
            setControlsVisible(false)
        } else {
            showControls()
        }
    }

    private fun onFullscreenClicked(view: View) {
        setFullscreenMode(!fullscreen)
    }

    private fun onPlayButtonClicked(view: View) {
        // Restarts the page's own start clip, not one picked from a widget.
        NullableUtils.toLongOrNull(clipId)?.let { startVideo(it) }
    }

    private fun onWidgetVideoSelected(index: Int, video: Video) {
        startClip(video)
        // Stored as index - 1. renderContent later reads it as a tab index, or in the list layout
        // scrolls to activeTab + 1.
        activeTab = index - 1
    }

    private fun setFullscreenUi(fullscreen: Boolean) {
        // Does nothing when the state is unchanged, so the flags and the view model are not
        // re-applied on every call.
        if (this.fullscreen != fullscreen) {
            this.fullscreen = fullscreen
            // Entering fullscreen sets immersive sticky flags that hide both bars while the layout
            // stays stable; leaving clears every flag.
            activity?.window?.decorView?.systemUiVisibility = if (fullscreen) View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY else View.SYSTEM_UI_FLAG_VISIBLE

            pipViewModel.setFullscreen(fullscreen)
            controls?.let { controls ->
                controls.fullscreen.isActivated = fullscreen
                listOf(controls.expandSlider, controls.collapseSlider).forEach {
                    // The expand and collapse slider buttons exist only on tablets in fullscreen.
                    it.visibility = if (fullscreen && LayoutUtils.isTablet(controls.root.resources)) View.VISIBLE else View.GONE
                }
                // In fullscreen the controls are padded by the system window insets, so they stay
                // clear of the bars when those appear.
                controls.controls.fitsSystemWindows = fullscreen
            }
        }
    }

    private fun setSystemUiVisibleFlag(visible: Boolean) {
        // Only acts in fullscreen. It toggles the status and navigation bars while keeping the
        // layout flags set by setFullscreenUi, so the content does not shift.
        if (fullscreen) {
            Log.d(TAG, "Set system UI visible: $visible")
            val decorView = activity?.window?.decorView ?: return
            val systemUiVisibility = decorView.systemUiVisibility
            decorView.systemUiVisibility = if (visible) {
                systemUiVisibility and (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN).inv()
            } else {
                systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN
            }
        }
    }

    private fun setPlaybackState(playbackState: PlaybackState) {
        this.playbackState = playbackState
        // Stopping also clears playing, which lets the placeholder come back.
        if (playbackState == PlaybackState.PLAYBACK_STOPPED) {
            setPlaying(false)
        }
        Log.d(TAG, "Playback state: $playbackState")
        updateControlsForState()
    }

    private fun setVideo(video: Video?) {
        this.video = video
        // A null video always forces the stopped state; a real video keeps the current state. Both
        // paths refresh the controls through setPlaybackState.
        setPlaybackState(if (video == null) PlaybackState.PLAYBACK_STOPPED else this.playbackState)
        val controls = controls
        if (controls != null) {
            controls.programTitle.text = video?.title
        }
    }

    private fun setMuted(muted: Boolean) {
        this.muted = muted
        val controls = controls
        if (controls != null) {
            controls.mute.isActivated = muted
        }
        // The request is sent on every call, even when the value has not changed, so the player
        // always ends up matching.
        eventSubject.onNext(PlaybackEvent(EventType.MUTE_EVENT_REQUESTED, muted))
        updatePipForMute()
    }

    private fun setSeekEnabled(enabled: Boolean) {
        val controls = controls
        if (controls != null) {
            controls.seekBar.isEnabled = enabled
        }
    }

    private fun onRelatedClicked(video: Video, view: View) {
        // Removes the related card before starting the picked clip, so the card and the new clip
        // are never shown together.
        setEmbeddedVideo(null)
        startClip(video)
    }

    private fun onRelatedDismissed(view: View) {
        setEmbeddedVideo(null)
        updateControlsForState()
    }

    /**
     * Handle the incoming playbackevent from PlayerView
     *
     * @param playbackEvent from player
     */
    private fun handlePlaybackEvent(playbackEvent: PlaybackEvent<*>) {
        // Events that arrive after the view is destroyed are dropped.
        val binding = binding ?: return
        val controls = controls ?: return
        // Catching here means a payload of the wrong type is only reported, and the event
        // subscription stays alive.
        try {
            when (playbackEvent.type) {
                EventType.SEEK_ENABLED_CHANGED -> {
                    val value = playbackEvent.value
                    if (value is Boolean) setSeekEnabled(value)
                }
                EventType.PLAYER_BUFFERING_STARTED -> {
                    // No buffering spinner is shown over a stopped player.
                    if (playbackState != PlaybackState.PLAYBACK_STOPPED) binding.embeddedProgress.visibility = View.VISIBLE
                }
                EventType.PLAYER_BUFFERING_COMPLETED -> {
                    binding.embeddedProgress.visibility = View.GONE
                }
                EventType.PLAYING_CHANGED -> {
                    // first is the playing flag; second is passed on unchanged to the
                    // picture-in-picture icon.
                    val pair = playbackEvent.value as? Pair<Boolean, Boolean> ?: return

                    val playing = pair.first
                    if (playing) {
                        // While playing, a fade that is already showing is restarted, so the
                        // controls hide again after 3 seconds.
                        setPaused(false)
                        if (controlsVisible) {
                            showControls()
                        }
                    } else {
                        setPaused(true)
                        // While paused, the fade is cancelled and the controls stay fully visible.
                        replaceControlsAnimator(null)
                    }
                    val pipManager = getPipManager() ?: return
                    pipManager.updatePipIcon(playing, pair.second)
                }
                EventType.FETCHED_VIDEO -> {
                    val videoDataObject = playbackEvent.value as VideoDataObject
                    // The fetched video's start-muted flag overrides the current mute setting.
                    setMuted(videoDataObject.isStartMuted)
                    setVideo(videoDataObject.video)
                }
                EventType.PLAYER_VIDEO_OPENED -> {
                    val startObject = playbackEvent.value as PlaybackEventStartObject
                    setVideo(startObject.video)
                }
                EventType.RENDERED_FIRST_FRAME -> {
                    if (pendingShowControls && video != null) {
                        pendingShowControls = false
                        showControls()
                    }
                    // Playing turns the placeholder off, subject to the minimum time in
                    // refreshHeaderVisibility.
                    setPlaying(true)
                    // Only a stopped state is moved to started here; other states are left as they
                    // are.
                    if (playbackState == PlaybackState.PLAYBACK_STOPPED) {
                        setPlaybackState(PlaybackState.PLAYBACK_STARTED)
                    }
                }
                EventType.PLAYER_TRACK_CHANGED -> {
                    val playerStateObject = playbackEvent.value as PlayerStateObject
                    setLive(playerStateObject.isLive)
                    // Done on each track change; seekToPushPosition acts at most once because it
                    // sets pushHandled.
                    seekToPushPosition(playerStateObject.durationInMillis)
                    if (paused) {
                        // A track change while paused sends the pause request again for the new
                        // track.
                        getEventSubject().onNext(PlaybackEvent<Any>(EventType.VIDEO_PLAYBACK_PAUSE_REQUESTED))
                    }
                }
                EventType.PLAYHEAD_CHANGED -> {
                    // While the user is dragging, playhead reports are skipped, and playhead keeps
                    // its last value.
                    if (!seeking) {
                        val playbackEventPlayheadObject = playbackEvent.value as PlaybackEventPlayheadObject
                        updatePlayhead(playbackEventPlayheadObject)
                    }
                }
                EventType.AD_BREAK_STARTED -> {
                    setPlaybackState(PlaybackState.AD_PLAYBACK)
                    // Counter texts are emptied until the first updateAdCounter call fills them
                    // for this break.
                    controls.adAmountText.text = ""
                    controls.adAmountTextOverlay.text = ""
                }
                EventType.AD_BREAK_COMPLETED -> {
                    // A break that ends after playback was stopped leaves the stopped state alone.
                    if (playbackState != PlaybackState.PLAYBACK_STOPPED) {
                        setPlaybackState(PlaybackState.PLAYBACK_STARTED)
                        resumeAfterAd()
                    }
                }
                EventType.AD_STARTED -> {
                    val value = playbackEvent.value
                    if (value is Ad) {
                        setAdTouchListener(value)
                        controls.seekBar.progress = 0
                        // updateAdCounter treats this maximum as milliseconds when it computes
                        // progress.
                        controls.seekBar.max = value.getDuration().toInt()
                        controls.seekBar.isEnabled = false
                    } else {
                        Log.e(TAG, "AD_STARTED payload has a wrong type: ${playbackEvent.value}")
                    }
                }
                EventType.AD_FINISHED -> {
                    setAdTouchListener(null)
                }
                EventType.FINISH_PLAYBACK_REQUESTED -> {
                    // Only a true value ends playback; false is ignored.
                    if (playbackEvent.value as Boolean) {
                        setVideo(null)
                        setPlaybackState(PlaybackState.PLAYBACK_STOPPED)
                    }
                }
                EventType.VIDEO_PLAYBACK_STOP_REQUESTED -> {
                    setVideo(null)
                    setPlaybackState(PlaybackState.PLAYBACK_STOPPED)
                    setControlsVisible(false)
                    if (fullscreen) {
                        setFullscreenMode(false)
                    }
                }
                EventType.FINISH_PLAYBACK_WARNING -> {
                    setVideo(null)
                    setControlsVisible(false)
                    // Bars are shown again, because the player is about to go away while the app
                    // may still be in fullscreen.
                    setSystemUiVisibleFlag(true)
                    // Shows the related card if the view model holds one; otherwise stops. Either
                    // way fullscreen is left.
                    checkRecommended()
                }
                EventType.START_NEW_CLIP -> {
                    setControlsVisible(false)
                    // Entering the starting state shows the progress spinner and hides the
                    // playback controls until the new clip reports.
                    setPlaybackState(PlaybackState.PLAYBACK_STARTING)
                }
                EventType.PIP_MODE_CHANGED -> {
                    if (playbackEvent.value as Boolean) {
                        setControlsVisible(false)
                    }
                }
                EventType.PLAYER_QOS_VIDEO_SIZE -> {
                    val videoSize = playbackEvent.value as VideoSize
                    val pipManager = getPipManager() ?: return
                    // Keeps the picture-in-picture window shape matched to the video's size.
                    pipManager.updateAspectRatio(videoSize)
                }
                EventType.PLAYER_ERROR -> {
                    // Each error branch clears the video first, which moves the state to stopped
                    // before the dialog opens.
                    setVideo(null)
                    showThrowable(playbackEvent.value as Throwable)
                }
                EventType.ERROR -> {
                    setVideo(null)
                    showError(playbackEvent.value as ErrorType.Type)
                }
                EventType.VIDEO_PLAYBACK_ERROR -> {
                    setVideo(null)
                    showThrowable(playbackEvent.value as Throwable)
                }
                else -> {
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "PlayerView subscription threw error", e)
            ErrorReporter.report(e)
        }
    }

    private fun updatePlayhead(playbackEventPlayheadObject: PlaybackEventPlayheadObject) {
        // Stored before the ad check, so resumeAfterAd can restore the content position after a
        // break.
        playhead = playbackEventPlayheadObject
        if (playbackState == PlaybackState.AD_PLAYBACK) return
        val controls = controls ?: return
        val positionInMillis = playbackEventPlayheadObject.positionInMillis
        val durationInMillis = playbackEventPlayheadObject.durationInMillis
        controls.seekBar.progress = positionInMillis.toInt()
        controls.seekBar.max = durationInMillis.toInt()
        updateCounter(positionInMillis)
        if (!remainingTimeMode && !playbackEventPlayheadObject.isLive) {
            controls.totalTime.text = durationInMillis.formatTime(!remainingTimeMode)
        } else {
            // For example, with a duration of 600000 and a position of 590000, 590000 is beyond
            // 585000, so the indicator is disabled at the live edge; at 500000 it is enabled, so
            // the user can jump back to live.
            controls.liveIndicator.isEnabled = !(positionInMillis > durationInMillis - LIVE_BEHIND_TIME_MS)
            // Live streams show a fixed zero total, because their end keeps moving.
            controls.totalTime.text = "00:00"
        }
    }

    private fun updateCounter(positionMs: Long) {
        val controls = controls ?: return
        var shownMs = positionMs
        // In remaining-time mode, a disabled live indicator means the playhead is at the live
        // edge, so the counter shows zero.
        if (!controls.liveIndicator.isEnabled && remainingTimeMode) {
            shownMs = 0
        } else if (remainingTimeMode) {
            // Shows the time left up to the bar maximum. For example, a max of 600000 and a
            // position of 450000 shows 150000; the result never exceeds the max.
            shownMs = abs(shownMs - controls.seekBar.max).coerceAtMost(controls.seekBar.max.toLong())
        }
        controls.counterTime.text = shownMs.formatTime(!remainingTimeMode)
    }

    private fun setPaused(paused: Boolean) {
        this.paused = paused
        val controls = controls
        // Activated means playing, so the button shows the pause action.
        controls?.playPause?.isActivated = !paused
    }

    private fun setLive(live: Boolean) {
        remainingTimeMode = live
        updateControlsForState()
    }

    private fun setPlaying(playing: Boolean) {
        this.playing = playing
        // Any change of the playing flag hides the buffering spinner.
        binding?.embeddedProgress?.visibility = View.GONE
        refreshHeaderVisibility()
    }

    private fun resumeAfterAd() {
        controls?.seekBar?.isEnabled = true
        val playhead = playhead
        if (playhead == null) {
            // With no playhead stored, the seek bar keeps the ad values until the next
            // PLAYHEAD_CHANGED.
            Log.e(TAG, "No playhead position store before ad, ignoring")
            return
        }
        updatePlayhead(playhead)
    }

    private fun setTabletLandscape(landscape: Boolean, reloadContent: Boolean) {
        // Does nothing when unchanged, so configuration changes that keep the same mode do not
        // reload.
        if (tabletLandscape == landscape) return
        tabletLandscape = landscape
        if (reloadContent) {
            // Entering landscape with no stored tab picks the tab for the first fully visible list
            // item, subtracting one for the notification toggle at position 0; an empty list gives
            // -2, which renderContent replaces with tab 0.
            if (landscape && activeTab == -1) {
                val layoutManager = binding?.widgetRecycler?.widgetRecycler?.layoutManager as? LinearLayoutManager
                if (layoutManager != null) {
                    activeTab = layoutManager.findFirstCompletelyVisibleItemPosition() - 1
                }
            }
            // Caches and saved states belong to the old layout, so they are dropped and every
            // widget is built again by loadContent.
            viewCache.clear()
            widgetRecyclerState = null
            savedWidgetStates.clear()
            binding?.let {
                it.categoryTabs.visibility = if (landscape) View.VISIBLE else View.GONE
                it.singleWidgetContainer.visibility = if (landscape) View.VISIBLE else View.GONE
                it.widgetRecycler.widgetRecycler.visibility = if (landscape) View.INVISIBLE else View.VISIBLE
            }
            loadContent(null)
        }
    }

    private fun setFullscreenMode(fullscreen: Boolean) {
        setFullscreenUi(fullscreen)
        // setFullscreenUi runs even without a context; the orientation work below needs one.
        val context = this.context ?: return
        if (LayoutUtils.isTablet(context.resources)) {
            if (fullscreen) {
                // On tablets, entering fullscreen forces landscape for 10 seconds, after which the
                // user may rotate again.
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
                scheduleOrientationUnlock()
            }
            binding?.root?.let {
                LayoutUtils.applyLayout(it, selectLayout(context))
            }
            // The tablet layout follows the orientation the device reports right now, which a
            // forced rotation may not have reached yet.
            setTabletLandscape(isLandscape(context), true)
        } else {
            // Phones rotate to landscape on enter and portrait on exit, and both are released
            // after 10 seconds.
            activity?.requestedOrientation = if (fullscreen) ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            scheduleOrientationUnlock()
        }
        updateControlsForState()
        // Shows the controls briefly, so the new mode can be seen.
        showControls()
    }

    private fun scheduleOrientationUnlock() {
        // Replaces any earlier unlock timer, so repeated toggles unlock 10 seconds after the last
        // one.
        orientationSubscription.set(Observable.timer(10, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe({ activity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER)
                    Log.d(TAG, "Orientation unlocked")}, { Log.e(TAG, "Orientation unlock error", it) }))
    }

    private fun showError(type: ErrorType.Type) {
        PlaybackErrorDialog.create(type, false).show(parentFragmentManager, "error_dialog")
    }

    private fun showThrowable(e: Throwable) {
        val context = context ?: return
        // Maps the throwable to an error type and shows the same dialog, under the same tag, as
        // showError.
        PlaybackErrorDialog.create(ErrorType.getErrorType(context, e), false).show(parentFragmentManager, "error_dialog")
    }

    private fun renderContent(content: List<CuratedContent>?, loadedClipId: Long) {
        // Runs on each 90-second refresh, so it reuses cached views and restores scroll state
        // instead of starting over.
        val binding = binding ?: return
        val context = context ?: return
        val activity = activity ?: return
        // Saves the current inner list positions before the list is rebuilt.
        saveWidgetStates()
        val widgetList = binding.widgetRecycler.widgetRecycler
        widgetList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        val views = content?.mapIndexed { index, curatedContent ->
            val component = curatedContent.component ?: return@mapIndexed null
            // Embedded-player entries produce no widget. They start the page clip only on the
            // first render, when no video is set and the state is still starting.
            if (curatedContent.isEmbeddedPlayer()) {
                if (video == null && playbackState == PlaybackState.PLAYBACK_STARTING) {
                    // A loaded push or restored clip wins and marks the push as handled. Otherwise
                    // the id of the entry's last item is used; for items [11, 12, 13] that is 13.
                    // A null last id starts nothing.
                    val startClipId = NullableUtils.toLongOrNull(loadedClipId)?.also { pushHandled = true }
                            ?: curatedContent.items?.map { it.video?.id }?.lastOrNull()
                    startClipId?.let { startVideo(it) }
                }
                return@mapIndexed null
            }
            val view = viewCache[contentKey(curatedContent)]
            // A cached view is updated in place when its kind allows it; otherwise control falls
            // through and a new view replaces it.
            if (view != null) {
                Log.d(TAG, "Updating existing view")
                if (component == CuratedType.THEME_STRIPE) {
                    ContentViewFactory.updateThemeStripe(requireActivity(), view, curatedContent)
                    return@mapIndexed kotlin.Pair(curatedContent, view)
                }
                if (component.isDeferred()) {
                    // Deferred widgets load their items again into the existing view; a deferred
                    // theme stripe passes its items through the theme-stripe updater.
                    DeferredWidgetLoader.load(getActivity(), view, curatedContent, null, curatedContent.component == CuratedType.DEFERRED_LIVE_LIST, true) { list ->
                        if (curatedContent.component == CuratedType.DEFERRED_THEME_STRIPE) {
                            ContentViewFactory.updateThemeStripeItems(requireActivity(), view, list)
                        } else {
                            list
                        }
                    }
                    return@mapIndexed kotlin.Pair(curatedContent, view)
                }
                val recycler = view.findViewById<RecyclerView>(R.id.recycler)
                val adapter = recycler?.adapter as? RecommendationsAdapter
                if (adapter != null) {
                    adapter.setItems(curatedContent.items)
                    return@mapIndexed kotlin.Pair(curatedContent, view)
                }
            }
            // Saved state is looked up by content index and only for components that can hold
            // state.
            val viewState = if (component.canHaveState()) savedWidgetStates.getOrNull(index) else null
            Log.d(TAG, "View state: $viewState")
            val createdView = ContentViewFactory.createView(
                    activity,
                    curatedContent,
                    null,
                    null,
                    viewState,
                    widgetList,
                    { video -> onWidgetVideoSelected(index, video) },
                    true,
                    false,
                    false,
                    PageTheme.DEFAULT)
            // The new view replaces any cached entry under the same key.
            viewCache[contentKey(curatedContent)] = createdView
            return@mapIndexed kotlin.Pair(curatedContent, createdView)
        }?.filterNotNull() ?: emptyList()

        // Tabs and tab pages are rebuilt on every render, whichever layout is active.
        binding.categoryTabs.removeAllTabs()
        tabViews.clear()
        binding.categoryTabs.visibility = if (tabletLandscape) View.VISIBLE else View.GONE
        binding.singleWidgetContainer.visibility = if (tabletLandscape) View.VISIBLE else View.GONE
        binding.widgetRecycler.widgetRecycler.visibility = if (tabletLandscape) View.INVISIBLE else View.VISIBLE

        if (tabletLandscape) {
            // Only widgets that contain an inner list get a tab; other widgets do not appear in
            // the tablet layout.
            val children: List<View> = views.mapNotNull {
                val curatedContent = it.first
                val recycler = it.second.findViewById<View>(R.id.recycler)
                if (recycler !is RecyclerView) return@mapNotNull null
                binding.categoryTabs.addTab(binding.categoryTabs.newTab().setText(curatedContent.title))
                // The list is switched to one-column fixed-width items and its old decorations are
                // removed, so decorations do not pile up on repeated renders.
                val layoutManager = FixedWidthLinearLayoutManager(recycler.context, false, 1)
                layoutManager.setItemWidth(recycler.resources.getDimensionPixelSize(R.dimen.widget_list_item_horizontal_width_large))
                recycler.layoutManager = layoutManager
                recycler.setPadding(0, 0, 0, 0)
                while (recycler.itemDecorationCount > 0) {
                    recycler.removeItemDecorationAt(0)
                }
                recycler.addItemDecoration(GridSpacingItemDecoration(recycler.resources.getDimensionPixelOffset(R.dimen.padding_default), 1, 0).apply {
                    setIncludeEdge(true)
                })
                val parent: ViewParent? = recycler.parent
                if (parent is ViewGroup) {
                    // The list is taken out of its widget so that selectTab can place it in the
                    // single widget container.
                    parent.removeView(recycler)
                }
                return@mapNotNull recycler
            }
            tabViews.addAll(children)
            // A stored tab outside 1 until the tab count selects tab 0. selectTab ignores an index
            // with no page.
            selectTab(if (1 <= activeTab && activeTab < tabViews.size) activeTab else 0, true)
            binding.tabletLandscapeNotificationToggle.initialize(this)
            binding.tabletLandscapeNotificationToggle.visibility = View.VISIBLE
        } else {
            binding.tabletLandscapeNotificationToggle.visibility = View.GONE
            // Created once and kept in notificationToggle, so refreshes reuse the same toggle.
            val toggle = notificationToggle ?: NotificationToggleView(context).apply {
                initialize(this@NewsPlayerFragment)
                notificationToggle = this
            }

            val allViews = mutableListOf<View>()
            allViews.add(toggle)
            allViews.addAll(views.map { it.second })

            widgetList.adapter = WidgetsAdapter(allViews) {}

            if (activeTab >= 0) {
                // Position 0 is the toggle, so a stored tab n above 0 scrolls to list position n +
                // 1; a stored 0 scrolls to the top. The target is used once.
                widgetList.scrollToPosition(if (activeTab > 0) activeTab + 1 else 0)
                activeTab = -1
            }
        }
        widgetList.clipToPadding = false
        widgetRecyclerState?.let { state ->
            widgetList.layoutManager?.onRestoreInstanceState(state)
        }
        // The loading spinner is hidden only after rendering succeeds; onLoadFailed hides it on
        // error.
        binding.loadingNewsWidgets.visibility = View.GONE
        showContent()
    }

    private fun saveWidgetStates() {
        val binding = binding ?: return
        val recyclerView = binding.widgetRecycler.widgetRecycler ?: return
        // Only the list layout uses a WidgetsAdapter, so in the tablet layout this saves nothing
        // and keeps the earlier states.
        val widgetsAdapter = recyclerView.adapter as? WidgetsAdapter ?: return
        widgetRecyclerState = recyclerView.layoutManager?.onSaveInstanceState()
        savedWidgetStates.clear()
        for (i in 0 until widgetsAdapter.itemCount) {
            // One entry per adapter position, null where the item has no inner list, which
            // includes the toggle at position 0.
            savedWidgetStates.add((widgetsAdapter.getItemView(i)?.findViewById<View>(R.id.recycler) as? RecyclerView)?.layoutManager?.onSaveInstanceState())
        }
        Log.d(TAG, "View states saved: ${savedWidgetStates.size}")
    }

    private fun selectTab(index: Int, selectInTabs: Boolean) {
        val binding = binding ?: return
        // An index with no page is ignored, and activeTab keeps its old value.
        val tabView = tabViews.getOrNull(index) ?: return
        activeTab = index
        binding.singleWidgetContainer.removeAllViews()
        binding.singleWidgetContainer.addView(tabView)
        // The tab is selected only when the caller asks, which avoids calling back into the tab
        // listener.
        if (selectInTabs && index < binding.categoryTabs.tabCount) {
            binding.categoryTabs.selectTab(binding.categoryTabs.getTabAt(index))
        }
    }

    private fun loadContent(restoredClipId: Long?) {
        val binding = binding ?: return
        // In fullscreen the loading spinner stays hidden, because the page area is not visible.
        binding.loadingNewsWidgets.visibility = if (!fullscreen) View.VISIBLE else View.GONE
        binding.widgetRecycler.widgetRecycler.visibility = View.INVISIBLE
        binding.singleWidgetContainer.visibility = View.INVISIBLE
        // The news tree item is looked up with and without a leading slash; its first sub-page
        // supplies the data URL.
        val newsTreeItem = MainActivity.NavigationTree.INSTANCE.getTreeItem("/uutiset")
                ?: MainActivity.NavigationTree.INSTANCE.getTreeItem("uutiset")

        val firstSub = newsTreeItem?.subs?.getOrNull(0)
        val pathItem = if (firstSub != null) MainActivity.PathItems.INSTANCE.find(firstSub.path) else null
        val dataUrl = pathItem?.dataUrl
        // The push clip id is used only until the push has been handled.
        val pushClipId = if (pushHandled) null else arguments?.getString("push_clip_id")
        Log.d(TAG, "Push clip ID: $pushClipId")
        // A missing data URL fails the chain and reaches onLoadFailed. Otherwise the optional clip
        // is fetched and the curated page is fetched every 90 seconds, and each result is rendered
        // on the main thread.
        loadSubscription.set(Observable.just(dataUrl)
                .map { requireDataUrl(it) }
                .flatMap { loadPushContent(pushClipId, restoredClipId, it) }
                .flatMap { fetchCurated(it.first, it.second) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ loadPageData(it) })
                { onLoadFailed(it) })
    }

    private fun loadPushContent(pushClipId: String?, restoredClipId: Long?, dataUrl: String): Observable<kotlin.Pair<String, Video?>> {
        // Needs both a non-empty push id and the redirect feature; otherwise a restored clip is
        // fetched, or no clip at all.
        return if (pushClipId.isNullOrEmpty().not() && AppConfig.get().features.news24PushToClipRedirect) {
            // A failed push lookup is not caught here, so it fails the whole page load.
            ApiWrapper.fetchVideoByPushId(pushClipId!!).map { kotlin.Pair<String, Video?>(dataUrl, it) }
        } else {
            if (restoredClipId != null) {
                ApiWrapper.fetchVideoWithHistory(restoredClipId, false)
                        .onErrorReturn { fallbackVideoOnError(restoredClipId, it) }
                        .doOnNext { logRestoredVideo(it) }
                        .map { kotlin.Pair<String, Video?>(dataUrl, it) }
            } else {
                Observable.just(kotlin.Pair<String, Video?>(dataUrl, null))
            }
        }
    }

    private fun requireDataUrl(dataUrl: String?): String = if (dataUrl.isNullOrEmpty()) {
        // Thrown inside map, so the error reaches onLoadFailed instead of crashing.
        throw Exceptions.propagate(Exception("Data url is ${if (dataUrl != null) "empty" else "null"}"))
    } else {
        dataUrl
    }

    private fun startKillTimer() {
        Log.d(TAG, "Start kill timer")
        killSubscription.set(Observable
                .timer(5, TimeUnit.MINUTES, AndroidSchedulers.mainThread())
                .subscribe({
                    // While in picture-in-picture on Android N or later, the timer does nothing
                    // and playback continues.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity?.isInPictureInPictureMode == true) {
                        return@subscribe
                    }
                    Log.d(TAG, "Kill video in background")
                    // Zeroing clipId is what makes onResume load the page again.
                    clipId = 0L
                    setVideo(null)
                    getEventSubject().onNext(PlaybackEvent(EventType.FINISH_PLAYBACK_REQUESTED, true))
                }) { Log.e(TAG, "Background kill error", it) })
    }

    private fun startVideo(clipId: Long) {
        // Enters starting and hides the related card before asking for the clip, so the spinner
        // shows at once.
        setPlaybackState(PlaybackState.PLAYBACK_STARTING)
        setEmbeddedVideo(null)
        this.clipId = clipId
        // The page's start clip keeps the current mute setting.
        playerController?.fetchAndStartVideoMuted(clipId, muted)
    }

    private fun setEmbeddedVideo(video: Video?) {
        recommendedVideo = video
        refreshEmbeddedClip()
    }

    private fun refreshEmbeddedClip() {
        val video = recommendedVideo
        val relatedClipBinding = binding?.embeddedRelatedClip
        if (relatedClipBinding != null) {
            if (video == null) {
                relatedClipBinding.root.visibility = View.GONE
            } else {
                bindRelatedClip(relatedClipBinding, video)
            }
        }
        if (video == null) {
            // The view model's recommended clip is cleared whenever no card is shown, so
            // checkRecommended will not show a card that was dismissed.
            playerStateViewModel.recommendedClip = null
        }
        updateControlsForState()
    }

    private fun refreshHeaderVisibility() {
        val header = binding?.embeddedPlaceholder ?: return
        // The placeholder is needed when there is no related card and no active playing clip.
        val showPlaceholder = recommendedVideo == null && (!playbackState.isActiveState() || !playing)
        if (showPlaceholder) {
            header.visibility = if (showPlaceholder) View.VISIBLE else View.GONE
        } else {
            // Keep the placeholder up for a minimum time after the view was created
            val leftMs = startTimeMs + MIN_TIME_WITHOUT_CLIP - System.currentTimeMillis()
            // For example, a view created at time 0 whose clip plays at 500 ms has 1500 ms left,
            // stays covered, and is checked again 1600 ms later.
            if (leftMs <= 0) {
                header.visibility = if (showPlaceholder) View.VISIBLE else View.GONE
            } else {
                header.visibility = View.VISIBLE
                header.postDelayed({ refreshHeaderVisibility() }, leftMs + 100)
            }
        }
    }

    private fun startClip(video: Video) {
        setEmbeddedVideo(null)
        setPaused(false)
        // START_NEW_CLIP hides the controls and enters starting through handlePlaybackEvent.
        eventSubject.onNext(PlaybackEvent<Any>(EventType.START_NEW_CLIP))
        // Clips picked from widgets or the related card always start with sound, and clipId is
        // left unchanged.
        playerController?.fetchAndStartVideoMuted(video.id, false)
    }

    private fun checkRecommended() {
        val recommendedClip = playerStateViewModel.recommendedClip
        // A recommended clip turns into the related card; without one, playback stops and the play
        // button returns.
        if (recommendedClip != null) {
            setEmbeddedVideo(recommendedClip)
        } else {
            setPlaybackState(PlaybackState.PLAYBACK_STOPPED)
        }
        if (fullscreen) {
            setFullscreenMode(false)
        }
    }

    private fun loadPageData(pair: kotlin.Pair<List<CuratedContent?>?, Video?>) {
        Log.d(TAG, "Data loaded, show page content")
        // A missing video is passed as id 0.
        renderContent(pair.first?.filterNotNull(), pair.second?.id ?: 0)
    }

    private fun isLandscape(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    private fun selectLayout(context: Context): Int {
        return selectLayout(isLandscape(context))
    }

    private fun selectLayout(landscape: Boolean): Int {
        // Fullscreen overrides orientation when choosing the layout.
        return if (fullscreen) {
            R.layout.embedded_player_fullscreen
        } else {
            if (landscape) R.layout.embedded_player_tablet_landscape else R.layout.embedded_player
        }
    }

    private fun setControlsVisible(visible: Boolean) {
        controlsVisible = visible
        val controls = controls ?: return
        controls.controls.visibility = if (visible) View.VISIBLE else View.GONE
        // Restores full opacity and cancels any fade, so the visibility set here is exactly what
        // shows.
        controls.controls.alpha = 1.0f
        replaceControlsAnimator(null)
        // Shows or hides the system bars together with the controls, in fullscreen only.
        setSystemUiVisibleFlag(visible)
        // Refreshes the controls, which also moves the ad counter between its overlay and its
        // normal position.
        updateControlsForState()
    }

    private fun replaceControlsAnimator(animator: ViewPropertyAnimator?) {
        // Cancelling an animator also ends its listener, which uses its cancelled flag to ignore
        // that end.
        controlsAnimator?.cancel()
        controlsAnimator = animator
        if (animator == null) {
            controls?.controls?.alpha = 1.0f
        }
    }

    private fun showControls() {
        // Without a video there is nothing to control, so nothing is shown.
        if (video != null) {
            val controls = controls ?: return
            setControlsVisible(true)
            // Shows the controls and then fades them out over 200 ms after a 3-second delay, with
            // one fade pending at a time.
            controls.controls.animate()
                    .alpha(0.0f)
                    .setDuration(200)
                    .setListener(object : Animator.AnimatorListener {
                        private var cancelled = false
                        // Cancelling an animator reports cancel and then end, so without this flag
                        // a cancelled fade would still hide the controls.
                        override fun onAnimationEnd(animator: Animator) {
                            if (!this.cancelled) {
                                setControlsVisible(false)
                            }
                        }

                        override fun onAnimationRepeat(animator: Animator) {}
                        override fun onAnimationStart(animator: Animator) {}
                        override fun onAnimationCancel(animator: Animator) {
                            this.cancelled = true
                        }
                    })
                    .setStartDelay(3000)
                    .also {
                        replaceControlsAnimator(it)
                        it.start()
                    }
        }
    }

    private fun openAdLink(activity: FragmentActivity, url: String) {
        // Pauses playback and disables picture-in-picture before the browser opens on top.
        eventSubject.onNext(PlaybackEvent<Any>(EventType.VIDEO_PLAYBACK_PAUSE_REQUESTED))
        setPipEnabled(false)
        WebBrowser.open(activity, url, NewsPlayerAdClosedListener())
    }

    private fun updateControlsForState() {
        val binding = binding ?: return
        val controls = controls ?: return
        // The big play button shows only when stopped with no related card.
        binding.playButton.visibility = if (playbackState == PlaybackState.PLAYBACK_STOPPED && recommendedVideo == null) View.VISIBLE else View.GONE
        if (playbackState == PlaybackState.PLAYBACK_STARTING) {
            // Only the starting state turns the spinner on here; setPlaying and buffering
            // completion turn it off.
            binding.embeddedProgress.visibility = View.VISIBLE
        }
        // During ads the counter text shows alone when the controls are hidden, and as the overlay
        // version when they are visible.
        controls.adAmountText.visibility = if (playbackState == PlaybackState.AD_PLAYBACK && !controlsVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
        controls.adAmountTextOverlay.visibility = if (playbackState == PlaybackState.AD_PLAYBACK && controlsVisible) {
            View.VISIBLE
        } else {
            View.GONE
        }
        when (playbackState) {
            PlaybackState.PLAYBACK_STARTED -> {
                // Live streams show mute and the live indicator but no total time.
                if (remainingTimeMode) {
                    controls.mute.visibility = View.VISIBLE
                    controls.adsLayer.visibility = View.GONE
                    controls.programTitle.visibility = View.VISIBLE
                    controls.playPause.visibility = View.VISIBLE
                    controls.fullscreen.visibility = View.VISIBLE
                    controls.embeddedClose.visibility = View.VISIBLE
                    controls.seekBar.visibility = View.VISIBLE
                    controls.seekBar.isEnabled = true
                    controls.liveIndicator.visibility = View.VISIBLE
                    controls.counterTime.visibility = View.VISIBLE
                    controls.newsShare.visibility = View.VISIBLE
                    controls.timeSeparator.visibility = View.GONE
                    controls.totalTime.visibility = View.GONE
                    controls.embeddedRestart.visibility = View.GONE
                } else {
                    // Clips that are not live hide mute and show the total time after the
                    // separator.
                    controls.mute.visibility = View.GONE
                    controls.adsLayer.visibility = View.GONE
                    controls.programTitle.visibility = View.VISIBLE
                    controls.playPause.visibility = View.VISIBLE
                    controls.fullscreen.visibility = View.VISIBLE
                    controls.embeddedClose.visibility = View.VISIBLE
                    controls.seekBar.visibility = View.VISIBLE
                    controls.seekBar.isEnabled = true
                    controls.liveIndicator.visibility = View.GONE
                    controls.counterTime.visibility = View.VISIBLE
                    controls.timeSeparator.visibility = View.VISIBLE
                    controls.totalTime.visibility = View.VISIBLE
                    controls.newsShare.visibility = View.VISIBLE
                    controls.embeddedRestart.visibility = View.GONE
                }
            }
            PlaybackState.AD_PLAYBACK -> {
                // During ads, mute is offered only for news videos.
                controls.mute.visibility = if (VideoUtils.isNewsVideo(video)) View.VISIBLE else View.GONE
                controls.adsLayer.visibility = View.VISIBLE
                controls.programTitle.visibility = View.GONE
                controls.seekBar.visibility = View.VISIBLE
                controls.seekBar.isEnabled = false
                controls.playPause.visibility = View.VISIBLE
                controls.liveIndicator.visibility = View.GONE
                controls.counterTime.visibility = View.VISIBLE
                controls.timeSeparator.visibility = View.VISIBLE
                controls.totalTime.visibility = View.VISIBLE
                controls.fullscreen.visibility = View.VISIBLE
                controls.newsShare.visibility = View.GONE
                controls.embeddedRestart.visibility = View.GONE
                controls.embeddedClose.visibility = View.VISIBLE
            }
            PlaybackState.PLAYBACK_STARTING, PlaybackState.PLAYBACK_STOPPED -> {
                controls.mute.visibility = View.GONE
                controls.adsLayer.visibility = View.GONE
                controls.programTitle.visibility = View.GONE
                controls.seekBar.visibility = View.GONE
                controls.seekBar.isEnabled = false
                controls.playPause.visibility = View.GONE
                controls.liveIndicator.visibility = View.GONE
                controls.counterTime.visibility = View.GONE
                controls.timeSeparator.visibility = View.GONE
                controls.totalTime.visibility = View.GONE
                // Before playback and after it stops, only restart, fullscreen and the controls'
                // background stay visible.
                controls.embeddedRestart.visibility = View.VISIBLE
                controls.fullscreen.visibility = View.VISIBLE
                controls.newsShare.visibility = View.GONE
                controls.embeddedClose.visibility = View.GONE
            }
        }
        refreshHeaderVisibility()
    }

    private fun contentKey(curatedContent: CuratedContent): String {
        // Two contents with the same id, title and component share one cached view.
        return curatedContent.id.toString() + "-" + curatedContent.title + "-" + curatedContent.component
    }

    /**
     * Null when the host is not a MainActivity, so every picture-in-picture call is skipped there.
     */
    private fun getPipManager(): PipManager? = (activity as? MainActivity)?.getPipManager()

    private fun fetchCurated(dataUrl: String, video: Video?): Observable<kotlin.Pair<List<CuratedContent?>?, Video?>> {
        // The first fetch runs at once and the next every 90 seconds, until loadSubscription is
        // replaced or cleared.
        return Observable.interval(0, 90, TimeUnit.SECONDS)
                .flatMap { ApiWrapper.fetchCuratedContent(dataUrl) }
                .map { list -> list.filter { it != null && it.component != CuratedType.CX_SCORE } }
                .map { kotlin.Pair<List<CuratedContent?>?, Video?>(it, video) }
                .onBackpressureLatest()

    }

    private fun fallbackVideoOnError(clipId: Long?, error: Throwable): Video? {
        Log.e(TAG, "Could not restore clip: $clipId", error)
        return null
    }

    private fun logRestoredVideo(video: Video?) {
        Log.d(TAG, "Restored video ID: ${video?.id}")
    }

    private fun logAdTimerError(error: Throwable) {
        Log.d(TAG, "Ad timer error", error)
    }

    private fun onLoadFailed(error: Throwable) {
        Log.d(TAG, "Failure in critical data call", error)
        // Error handling is left to the base fragment; the spinner is then hidden so it does not
        // spin forever.
        handleError(error)
        binding?.loadingNewsWidgets?.visibility = View.GONE
    }

    private fun bindRelatedClip(relatedClipBinding: RelatedClipBinding, video: Video) {
        relatedClipBinding.embeddedRelatedClipTitle.text = video.subtitle
        val images = video.images
        // Images are loaded only when the video has both images and an image URL list.
        if (images != null) {
            val imageUrls = video.allImages
            if (imageUrls != null) {
                NullableUtils.loadImages(Glide.with(relatedClipBinding.embeddedRelatedClipImage), imageUrls)
                        .into(relatedClipBinding.embeddedRelatedClipImage)
            }
        }
        relatedClipBinding.root.visibility = View.VISIBLE
        // Tapping the card starts its clip; the close button only dismisses it.
        relatedClipBinding.root.setOnClickListener { view -> onRelatedClicked(video, view) }
        relatedClipBinding.embeddedRelatedClipClose.setOnClickListener(::onRelatedDismissed)
    }

    private fun updateAdCounter(adCounter: kotlin.Pair<Pair<Int, Int>, Int>) {
        val pair = adCounter.first
        val remainingSeconds = adCounter.second
        val controls = controls ?: return
        val currentAd = pair.first
        val adCount = pair.second
        // A negative remaining time or no ads clears both texts and leaves the seek bar alone.
        if (remainingSeconds < 0 || adCount <= 0) {
            controls.adAmountText.text = ""
            controls.adAmountTextOverlay.text = ""
            return
        }
        val context = controls.adAmountText.context
        controls.adAmountText.text = String.format(
                context.getString(if (currentAd < adCount) R.string.next_ad else R.string.next_video), currentAd, adCount, remainingSeconds)
        controls.adAmountTextOverlay.text = context.getString(R.string.ad_paused_title, currentAd, adCount)
        val max = controls.seekBar.max
        // For example, a max of 30000 with 12 seconds left gives progress 18000, and the counter
        // shows 18000 ms out of 30000.
        val progress = (max - (remainingSeconds * 1000)).coerceAtLeast(0)
        controls.seekBar.progress = progress
        controls.counterTime.text = progress.toLong().formatTime(true)
        controls.totalTime.text = max.toLong().formatTime(true)
    }


    private fun expandControlTouchAreas() {
        val controls = controls ?: return
        val buttons = mutableListOf<View>()
        buttons.add(controls.mute)
        buttons.add(controls.fullscreen)
        buttons.add(controls.playPause)
        buttons.add(controls.newsShare)
        buttons.add(controls.embeddedRestart)
        buttons.add(controls.embeddedClose)
        buttons.add(controls.expandSlider)

        // A single touch delegate on the controls container enlarges the hit area of all seven
        // buttons.
        val touchAreaExpander = TouchAreaExpander(controls.controls)
        for (view in buttons) {
            touchAreaExpander.expandTouchArea(view, R.dimen.padding_large, R.dimen.padding_large, R.dimen.padding_big, R.dimen.padding_big)
        }
        controls.controls.touchDelegate = touchAreaExpander
    }

    /**
     * Seeks once into the stream so playback starts at the point the push was published. The
     * window seekWindowMs is the configured maximum seek range when it is positive and shorter
     * than the clip, otherwise the clip length, and two hours when the duration is not positive.
     * For example, with a 3,600,000 ms clip, a 1800 s range and a push 600 s old:
     * seekWindowMs = 1,800,000, age = 600,000, and the seek target is 1,200,000 ms.
     */
    private fun seekToPushPosition(durationMs: Long) { // Handling the seek after video opens with a position delivered in push notification.
        // Acts once per push; the successful seek below sets pushHandled.
        if (pushHandled) return
        val video = video
        // Only the page's own start clip, the one the push points to, is seeked.
        if (video == null || video.id != clipId) return
        val arguments = arguments ?: return
        val published = arguments.getString("push_published") ?: return
        val publishedAt = DateTime.parse(published)
        val now = DateTime(DateTimeZone.UTC)
        // The age is cut down to whole seconds before it is turned into milliseconds.
        val pushAgeMs = Duration(publishedAt, now).standardSeconds * 1000
        val maxSeekInMs = AppConfig.get().newsStreamMaxSeekRange * 1000L
        var seekWindowMs = 7200000L // 2h
        if (1 <= maxSeekInMs && maxSeekInMs < durationMs) {
            seekWindowMs = maxSeekInMs
        } else {
            if (durationMs > 0) // video length
                seekWindowMs = durationMs
        }
        // A push that is not yet a full second old, or older than the window, gets no seek.
        if (1 > pushAgeMs || pushAgeMs >= seekWindowMs) return
        val seekTarget = seekWindowMs - pushAgeMs // in millis
        // The target must fall inside the clip. With a positive duration that is below
        // seekWindowMs, this check also rejects the default two-hour window.
        if (1 > seekTarget || seekTarget >= durationMs) return
        // Marked before the request, so later track changes do not seek again.
        pushHandled = true
        Log.d(TAG, "News push seek: $seekTarget")
        eventSubject.onNext(PlaybackEvent(EventType.SEEK_REQUESTED, seekTarget))
    }

    private enum class PlaybackState {
        PLAYBACK_STARTING,
        PLAYBACK_STARTED,
        AD_PLAYBACK,
        PLAYBACK_STOPPED;

        /**
         * True for started and ad playback only.
         */
        fun isActiveState(): Boolean = this != PLAYBACK_STARTING && this != PLAYBACK_STOPPED
    }

    companion object {
        private const val TAG = "NewsPlayerFragment"
        /**
         * How far behind the end a live playhead may fall before the live button becomes enabled.
         */
        private const val LIVE_BEHIND_TIME_MS = 15000L
        /**
         * Minimum time the placeholder stays up after the view is created.
         */
        private const val MIN_TIME_WITHOUT_CLIP = 2000L

        @JvmStatic
        fun newInstance(title: String?, navigationParams: NavigationParams?): NewsPlayerFragment {
            val playerFragment = NewsPlayerFragment()
            playerFragment.arguments = createArguments(title, navigationParams)
            return playerFragment
        }

        private fun createArguments(title: String?, navigationParams: NavigationParams?): Bundle {
            val bundle = Bundle()
            if (title != null) {
                bundle.putString("title", title)
            }
            // Always written, so onViewCreated can read a definite value.
            bundle.putBoolean("opened_from_notification", navigationParams != null && navigationParams.isOpenedFromNotification())
            if (navigationParams != null) {
                navigationParams.getPushClipId()?.let { bundle.putString("push_clip_id", it) }
            }
            if (navigationParams != null) {
                navigationParams.getPushPublished()?.let { bundle.putString("push_published", it) }
            }
            if (navigationParams != null) {
                // Wrapped with Parcels here and unwrapped in onCreate, which also removes the key.
                navigationParams.getAnalyticsData()?.let { bundle.putParcelable("analytics_data", Parcels.wrap(it)) }
            }
            return bundle
        }
    }
}
