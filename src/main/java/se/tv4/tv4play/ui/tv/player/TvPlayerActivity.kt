/*
 * Runs full-screen TV video playback for the asset named in the launching intent. It builds a
 * local player from the configuration provider and asks the view model to load the asset; each
 * playable content state the view model publishes is then fed back into the player. Compose draws
 * the player screen, error display, loading indicator and, near or at the end of playback, an end
 * screen chosen from the current recommendation or from the list of pushed clips. Remote key
 * events are reported to tracking and released key events are passed to the player screen through
 * a shared flow. A bound service is attached between onStart and onStop, and cached pushed clips
 * are cleared when the activity is destroyed.
 */
package se.tv4.tv4play.ui.tv.player

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.KeyEvent
import android.view.View
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.appcompat.app.AlertDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import fi.welnevik.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChangedBy
import androidx.lifecycle.asFlow
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.nordicplayer.config.ClientConfig
import se.tv4.nordicplayer.config.PlayerMode
import se.tv4.nordicplayer.player.LocalPlayerImpl
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.service.VideoServiceImpl
import se.tv4.nordicplayer.state.EndCreditsState
import se.tv4.nordicplayer.state.PlaybackException
import se.tv4.nordicplayer.state.PlaybackState
import se.tv4.nordicplayer.ui.CustomContent
import se.tv4.nordicplayer.ui.CustomContentVideoAlignment
import se.tv4.nordicplayer.ui.CustomKeyEvent
import se.tv4.nordicplayer.ui.PlaybackErrorDisplay
import se.tv4.nordicplayer.ui.PlayerScreen
import se.tv4.nordicplayer.ui.UiType
import se.tv4.nordicplayer.view.AdsDisplayImpl
import se.tv4.tv4play.api.clientgateway.impl.mappers.toRecommendedProgramAsset
import se.tv4.tv4play.api.storage.PushNextContentStore
import se.tv4.tv4play.app.util.stopAudioPlayback
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenEpisodeRecommendation
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenProgramAssetsRecommendation
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenRecommendation
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenUpcomingEpisodeRecommendation
import se.tv4.tv4play.domain.model.content.parental.ParentalRating
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.domain.model.content.pnc.PushNextContent
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.services.image.impl.BlurHash
import se.tv4.tv4play.services.reno.RenoService
import se.tv4.tv4play.services.reno.RenoServiceBinder
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.ui.common.player.config.PlayerConfigurationProvider
import se.tv4.tv4play.ui.common.player.endscreen.EndScreenNextEpisodeRecommendation
import se.tv4.tv4play.ui.common.player.endscreen.EndScreenOtherProgramEpisodeRecommendation
import se.tv4.tv4play.ui.common.player.endscreen.EndScreenProgramRecommendationCountdown
import se.tv4.tv4play.ui.common.player.endscreen.EndScreenUpcomingEpisodeRecommendation
import se.tv4.tv4play.ui.common.player.endscreen.TargetPlatform
import se.tv4.tv4play.ui.common.player.model.AutoPlayType
import se.tv4.tv4play.ui.common.player.model.ContentState
import se.tv4.tv4play.ui.common.player.model.PlayerUiState
import se.tv4.tv4play.ui.common.player.ui.LoadingSpinner
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerEpisodesViewModel
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerViewModel
import se.tv4.tv4play.ui.common.util.handlePlayerLoadErrors
import se.tv4.tv4play.ui.common.util.device.targetPlatform
import se.tv4.tv4play.ui.mobile.player.ContentWarningOverlay
import se.tv4.tv4play.ui.tv.player.widgets.TVChannelSelectorView
import se.tv4.tv4play.domain.model.content.channel.Channel
import se.tv4.tv4play.ui.mobile.player.PlayerActionFunction
import se.tv4.tv4play.services.account.LogoutAllAction
import se.tv4.tv4play.services.tracking.legacy.tv4.streaming.StreamPlayerTracker
import se.tv4.tv4play.app.logging.CrashLogger
import se.tv4.tv4play.app.networking.ConnectivityHelper
import timber.log.Timber

/**
 * Fields declared with `by inject()` or `by viewModel()` come from Koin and are resolved lazily on
 * first access. The view models are scoped to this activity.
 */
class TvPlayerActivity : FragmentActivity() {
    internal val pushNextContentStore: PushNextContentStore by inject()
    internal val playerViewModel: PlayerViewModel by viewModel()
    internal val playerEpisodesViewModel: PlayerEpisodesViewModel by viewModel()
    internal val playerConfigurationProvider: PlayerConfigurationProvider by inject()
    internal val fontFamily: FontFamily by inject()
    /**
     * Remote key events are relayed to PlayerScreen through this flow. It has no replay and no
     * extra buffer, so emit suspends until every current collector has taken the event, and an
     * event emitted while nothing collects is dropped.
     */
    private val buttonClicks = MutableSharedFlow<CustomKeyEvent>()
    internal val crashLogger: CrashLogger by inject()
    internal val trackingManager: TrackingManager by inject()
    internal val streamPlayerTracker: StreamPlayerTracker by inject()
    internal val logoutAllAction: LogoutAllAction by inject()
    private val connectionMonitor: ConnectivityHelper by inject()
    /**
     * Holds only the dialog most recently built by showDialog; each call replaces it.
     */
    internal var dialog: AlertDialog? = null
    /**
     * Handles the binding made in onStart. Only a RenoServiceBinder is acted on; any other binder
     * is ignored.
     */
    private val renoServiceConnection = object : ServiceConnection {
        private var renoJob: Job? = null

        override fun onServiceDisconnected(name: ComponentName) {
        }

        // Cancels any earlier attach job before launching a new one, so repeated connections leave
        // a single attach coroutine in lifecycleScope. That coroutine ends when it is replaced or
        // when the activity's lifecycle is destroyed.
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            (service as? RenoServiceBinder)?.let { binder ->
                renoJob?.cancel()
                renoJob = lifecycleScope.launch { binder.attachRenoService(this@TvPlayerActivity) }
            }
        }
    }

    /**
     * Builds a cancelable dialog with a single negative button that runs onClick. Dismissing it
     * with back cancels it without calling onClick.
     */
    internal fun showDialog(titleId: Int, messageId: Int, buttonTextId: Int, onClick: () -> Unit) {
        dialog = AlertDialog.Builder(this).setCancelable(true).setTitle(titleId).setMessage(messageId)
            .setNegativeButton(getString(buttonTextId)) { _, _ -> onClick() }.create()

        dialog?.show()
    }

    /**
     * The work runs in this order: read the intent, stop early if the asset id is missing, build
     * the configs and the player, start the player collectors, set the UI, then start the asset
     * load.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        val assetId = intent.getStringExtra(KEY_ASSET_ID)
        // Cached clips are used only when there are at least two. With zero or one cached clip,
        // pushNextContent is null and no clip list is offered at the end of playback.
        val pushNextContent = pushNextContentStore.getCachedClips().takeIf { it.size > 1 }?.let {
            PushNextContent(it)
        }

        // An intent flagged as auto-started loads with AutoPlayType.SEQUENCE. Without the flag, or
        // when it is false, it loads with NONE.
        val autoPlayType = if (intent.getBooleanExtra(KEY_IS_AUTOSTARTED, false)) {
            AutoPlayType.SEQUENCE
        } else {
            AutoPlayType.NONE
        }

        // Without an asset id no player is built. A dialog is shown whose button finishes the
        // activity, and onCreate returns.
        if (assetId == null) {
            showDialog(
                R.string.player__error_message__missing_asset_headline,
                R.string.player__error_message__lost_connection,
                R.string.tv__back_button
            ) { finish() }
            // getButton returns the button only after show() has created the dialog's views, which
            // showDialog has already done. The focus request lets the remote reach the button at
            // once.
            dialog?.getButton(DialogInterface.BUTTON_NEGATIVE)?.requestFocus()

            return
        }

        // Both configurations use PlayerMode.NORMAL. The player configuration also has the offline
        // event sender turned off.
        val playerConfiguration = playerConfigurationProvider.getPlayerConfig(
            playerMode = PlayerMode.NORMAL,
            offlineEventSenderEnabled = false
        )

        val clientConfiguration = playerConfigurationProvider.getClientConfig(
            playerMode = PlayerMode.NORMAL,
            context = this,
            displayMetrics = resources.displayMetrics
        )

        // The video service works in lifecycleScope, so its coroutines are cancelled when the
        // activity is destroyed.
        val videoService =
            VideoServiceImpl(playerConfiguration, PlayerMode.NORMAL, lifecycleScope)
        // The player is given the activity, its lifecycle and an ads display bound to this
        // activity. The `{ finish() }` argument is a callback the player can use to close the
        // activity.
        val player = LocalPlayerImpl(
            this,
            application,
            playerConfiguration,
            clientConfiguration,
            playerConfigurationProvider.getClientAuthentication(),
            { finish() },
            lifecycle,
            AdsDisplayImpl(this),
            videoService,
            { TvPlayerDialogAction(this, 2)() as String? },
        )

        // initPlayer collects content states for the whole lifetime of the activity and never
        // returns, so it runs in a coroutine of its own.
        lifecycleScope.launch {
            player.initPlayer()
        }
        // The player's audio, subtitle and ad-immunity events are handled and its stream tracker set up.
        lifecycleScope.launch { TvPlayerEventHandlersLauncher(this@TvPlayerActivity, player, assetId, mutableStateOf(TvPlayerUiState()))() }

        // The player and client configuration are created once per onCreate and captured by the
        // composition.
        setContent {
            setupContent(player = player, clientConfiguration = clientConfiguration)
        }

        // NO_ACCESS and LOGIN close the player. Every other UI state is left to the composables.
        playerViewModel.uiState.observe(this) { uiState ->
            when (uiState) {
                PlayerUiState.NO_ACCESS -> finish()
                PlayerUiState.LOGIN -> finish()
                else -> Unit
            }
        }

        // Starts the load. The resulting content state reaches the player through
        // contentStateSource and initPlayer, and reaches the UI through contentState.
        playerViewModel.loadAsset(
            videoAssetId = assetId,
            autoPlayType = autoPlayType,
            isStartOver = intent.getBooleanExtra(KEY_IS_STARTOVER, false),
            nextContents = pushNextContent
        )
    }

    /**
     * onDestroy also runs when the activity is recreated, so a recreated activity finds an empty
     * clip cache and starts with pushNextContent as null.
     */
    override fun onDestroy() {
        super.onDestroy()

        pushNextContentStore.clear()
    }

    /**
     * content is null until the view model holds a Playable state. While it is null, the rating
     * warning and the end screen get no asset or recommendation.
     */
    @Composable
    fun setupContent(player: Player, clientConfiguration: ClientConfig) {
        val content = playerViewModel.contentState.observeAsState().value as? ContentState.Playable

        handlePlayerLoadErrors(player, playerViewModel)

        Box(modifier = Modifier.fillMaxSize()) {
            // isAdult is always false here, so the channel selector action is never offered from
            // this screen.
            PlaybackErrorScreen(
                player = player,
                playerSessionId = playerViewModel.playerSessionId,
                onClose = { finish() },
                isAdult = false,
                isPnCEnabled = playerViewModel.pushNextContent != null,
                ratingLevel = (content?.playableAsset as? Episode)?.parentalRating
            )

            // This is drawn after the error screen inside the Box, so whichever end screen it
            // shows sits on top of the player.
            ShowNextClipsView(
                Modifier.fillMaxSize(),
                player,
                playerViewModel.pushNextContent,
                content?.playableAsset,
                content?.endScreenRecommendation
            )
        }
    }

    /**
     * Fetches the channels once, the first time this enters composition. While the list is empty a
     * spinner is shown; an empty result keeps the spinner showing.
     */
    @Composable
    internal fun ChannelSelector(onDismiss: () -> Unit) {
        val channels = remember { mutableStateOf(emptyList<Channel>()) }

        LaunchedEffect(Unit) {
            channels.value = playerViewModel.getChannels()
        }

        if (channels.value.isEmpty()) {
            LoadingSpinner()
            return
        }

        Row(
            modifier = Modifier
                .fillMaxHeight()
                .background(
                    Brush.horizontalGradient(
                        0f to colorResource(R.color.black),
                        1f to colorResource(R.color.black_alpha_90)
                    )
                )
        ) {
            // The factory creates the selector view once. update runs again each time
            // channels.value changes, so the callback sees the loaded list.
            AndroidView(
                factory = { context ->
                    ChannelSelectorOrPlaybackAction(this@TvPlayerActivity, onDismiss, 0).invoke(context) as TVChannelSelectorView
                },
                modifier = Modifier.fillMaxSize(),
                update = { view -> TvPlayerUiCallback(0, this@TvPlayerActivity, channels).invoke(view) }
            )
        }
    }

    /**
     * Hosts composable content inside a classic ComposeView. fragmentContainer relies on this so
     * that it gets a real view hierarchy with a stable id.
     */
    @Composable
    private fun PushNextContentsListView(
        modifier: Modifier = Modifier,
        fragmentManager: FragmentManager,
        content: @Composable () -> Unit
    ) {
        // The container id survives recreation so the hosted view keeps its state.
        val containerId = rememberSaveable { mutableStateOf(View.generateViewId()) }

        AndroidView(
            factory = { context ->
                ComposeView(context).apply {
                    id = containerId.value
                    setContent(content)
                }
            },
            modifier = modifier
        )
    }

    /**
     * Lays out the player screen with its overrides, the rating warning, the loading indicator and
     * the error display. It also owns the custom panel (channels or episodes) that can cover the
     * top of the video.
     */
    @Composable
    internal fun PlaybackErrorScreen(
        player: Player,
        playerSessionId: String?,
        onClose: () -> Unit,
        isAdult: Boolean,
        isPnCEnabled: Boolean,
        ratingLevel: ParentalRating?
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // Both states are kept across recompositions. A non-null playbackErrorData replaces
            // the normal flow with PlaybackErrorDisplay.
            val playbackErrorData = remember { mutableStateOf<PlaybackException?>(null) }
            val customContent = remember { mutableStateOf<CustomContent?>(null) }
            val coroutineScope = rememberCoroutineScope()
            val uiType = UiType.TV

            // Keyed on player, so a different player instance restarts the collection of errors.
            LaunchedEffect(player) {
                player.error.collect { playbackErrorData.value = it }
            }

            // Back is intercepted only while a custom panel is open, and then it closes the panel
            // instead of leaving the player.
            val closeOnBack = remember { { customContent.value = null } }
            BackHandler(customContent.value != null, closeOnBack)

            val closeCustomContent = remember { { customContent.value = null } }

            // Rebuilt only when isAdult changes. When the lambda is null, the overrides get no
            // channel action.
            val showChannels: (() -> Unit)? = remember(isAdult) {
                if (isAdult) {
                    { customContent.value = CustomContent({ ChannelSelector(onDismiss = closeCustomContent) }, CustomContentVideoAlignment.TOP) }
                } else {
                    null
                }
            }

            // The mapped flow is remembered so that recomposition does not build a new flow and
            // restart its collection.
            val hasEpisodesFlow = remember { playerEpisodesViewModel.episodes.map { it.isNotEmpty() } }
            val hasEpisodes = hasEpisodesFlow.collectAsStateWithLifecycle(initialValue = false).value
            // Episodes are offered only when there are no pushed clips and the episode list is
            // non-empty. hasEpisodes starts as false until the flow emits.
            val canShowEpisodes = !isPnCEnabled && hasEpisodes

            // Opening the episodes panel replaces any panel already open, because customContent
            // holds only one.
            val showEpisodes: (() -> Unit)? = remember(canShowEpisodes) {
                if (canShowEpisodes) {
                    {
                        customContent.value = CustomContent({
                            TvPlayerActivityOpenEpisodesLambda(this@TvPlayerActivity, closeCustomContent)()
                        }, CustomContentVideoAlignment.TOP)
                    }
                } else {
                    null
                }
            }

            // The overrides are rebuilt only when one of the two action lambdas changes identity.
            val overrides = remember(showChannels, showEpisodes) { createOverrides(showChannels, showEpisodes) }

            // Once end credits have started, in any state other than END_CREDITS_NOT_STARTED, the
            // player screen is told to autoplay.
            val showCredits =
                player.endCreditsState.collectAsStateWithLifecycle().value != EndCreditsState.END_CREDITS_NOT_STARTED

            val showRatingInfo = remember { mutableStateOf(false) }
            val isPlaying = player.isPlaying.collectAsStateWithLifecycle().value

            // onControlsVisibilityChange drives showRatingInfo, so the content warning can react
            // to the controls being shown or hidden.
            PlayerScreen(
                player,
                uiType = uiType,
                onClose = { finish() },
                fontFamily = fontFamily,
                autoPlay = showCredits,
                showControls = true,
                overrides = overrides,
                customContent = customContent.value,
                keyEvents = buttonClicks,
                isLive = false,
                onControlsVisibilityChange = { showRatingInfo.value = it }
            )

            // The warning appears only for an episode with a parental rating, and only while it is
            // actually playing.
            if (ratingLevel != null && isPlaying) {
                ContentWarningOverlay(ratingLevel, showRatingInfo, fontFamily)
            }

            val playedToEnd =
                player.playbackState.collectAsStateWithLifecycle().value == PlaybackState.FINISHED

            val isPaused = player.isPaused.collectAsStateWithLifecycle().value

            // The indicator shows whenever the player is neither playing nor paused, has not
            // finished and has no error.
            if (!isPlaying && !isPaused && !playedToEnd && playbackErrorData.value == null) {
                LoadingSpinner()
            }

            // Runs on every recomposition of this composable and reads the clip cache each time.
            Timber.d(
                "Player: showCredits: $showCredits, playedToEnd: $playedToEnd, clips: " +
                    "${pushNextContentStore.getCachedClips().size}"
            )

            playbackErrorData.value?.let {
                val blurHash = BlurHash(LocalContext.current)
                // Clearing the error before calling onClose means the error display is gone even
                // if onClose does not close the activity.
                val dismissError = remember(onClose) {
                    {
                        playbackErrorData.value = null
                        onClose()
                    }
                }

                // Login and start page both just finish the activity. Logout and retry run in the
                // composition's coroutine scope, so they are cancelled if this composable leaves
                // composition.
                PlaybackErrorDisplay(
                    it,
                    uiType,
                    blurHash = blurHash,
                    dismiss = dismissError,
                    login = { finish() },
                    logout = { coroutineScope.launch { TvPlayerActivityLogoutAll(this@TvPlayerActivity)() } },
                    toStartPage = { finish() },
                    retry = { coroutineScope.launch { playerViewModel.retry() } }
                )
            }
        }
    }

    /**
     * A fragment container whose first fragment commit hands its view id; the id survives
     * recreation so the manager restores into the same container.
     */
    @Composable
    internal fun fragmentContainer(
        modifier: Modifier,
        fragmentManager: FragmentManager,
        commit: FragmentTransaction.(Int) -> Unit,
    ) {
        // The id is chosen once, then saved and restored.
        val containerId = rememberSaveable { mutableStateOf(View.generateViewId()) }
        // update runs after the first layout and again on later recompositions. The fragment is
        // committed only while the container has none, so recomposition never adds a duplicate.
        AndroidView(
            factory = { context -> FragmentContainerView(context).apply { id = containerId.value } },
            modifier = modifier,
            update = { view ->
                if (fragmentManager.findFragmentById(view.id) == null) {
                    // commitNow applies the transaction synchronously, so the next update already
                    // finds the fragment by the container id.
                    fragmentManager.beginTransaction().apply { commit(view.id) }.commitNow()
                }
            }
        )
    }

    /**
     * The overrides receive the activity together with the optional channel and episode actions. A
     * null action means that entry point is not offered.
     */
    private fun createOverrides(onChannelsClick: (() -> Unit)?, onEpisodesClick: (() -> Unit)?) =
        TvPlayerOverrides(this, onChannelsClick, onEpisodesClick)

    /**
     * The branches are checked from top to bottom and the first match wins. Before completion, the
     * end screen depends on the type of recommendation; after completion, the code either shows
     * clips, loads the next episode, opens recommendations or closes the player.
     */
    @Composable
    internal fun ShowNextClipsView(modifier: Modifier, player: Player, pushNextContent: PushNextContent?, playableAsset: PlayableAsset?, endScreenRecommendation: EndScreenRecommendation?) {
        Box(modifier = modifier) {
            val nextContent = endScreenRecommendation?.nextContent
            val endCreditsState = player.endCreditsState.collectAsStateWithLifecycle().value
            val isComplete = player.playbackState.collectAsStateWithLifecycle().value == PlaybackState.FINISHED
            // The end screen shows only between the start of end credits and the end of playback.
            // Once playback reaches FINISHED, the completion branches take over.
            val showEndScreen = endCreditsState != EndCreditsState.END_CREDITS_NOT_STARTED && !isComplete
            val playVideo = player.playVideo.collectAsStateWithLifecycle().value
            // The session id of the current playback is passed on as providerId for tracking and
            // for the recommended titles.
            val providerId = playVideo?.videoPlayback?.sessionId

            // This reads the LiveData value without subscribing, so it is refreshed only when
            // something else recomposes this view.
            val isPushNextContentLoading = playerViewModel.contentState.value is ContentState.Loading

            when {
                // When playback has finished while the next content is still loading, the player
                // is paused after every composition in which this branch holds.
                isComplete && isPushNextContentLoading -> {
                    val pausePlayer = remember(player) { { player.pause() } }
                    SideEffect(pausePlayer)
                }

                // Completion with at least one pushed clip shows the clip list. A null
                // pushNextContent counts as an empty list.
                isComplete && pushNextContent?.clips.orEmpty().isNotEmpty() -> {
                    Timber.d("Player: ShowNextClipsView")
                    NextClipsList()
                }

                showEndScreen && nextContent is EndScreenEpisodeRecommendation -> {
                    Timber.d("Player: ShowAutoplayNextEpisode")
                    ShowAutoplayNextEpisode(
                        providerId = providerId,
                        playableAsset = playableAsset,
                        episodeRecommendation = nextContent,
                        endCreditsState = endCreditsState
                    )
                }

                showEndScreen && nextContent is EndScreenUpcomingEpisodeRecommendation -> {
                    Timber.d("Player: ShowAutoplayUpcomingEpisode")
                    ShowEndCredits(
                        providerId = providerId,
                        playableAsset = playableAsset,
                        upcomingEpisodeRecommendation = nextContent
                    )
                }

                showEndScreen && nextContent is EndScreenProgramAssetsRecommendation -> {
                    Timber.d("Player: ShowAutoplayRecommendations")
                    ShowAutoplayRecommendations(
                        providerId,
                        playableAsset,
                        nextContent
                    )
                }

                // The next episode loads directly as an auto-played sequence, with no pushed
                // clips. SideEffect repeats the call on each recomposition while this branch
                // holds.
                isComplete && nextContent is EndScreenEpisodeRecommendation -> {
                    SideEffect {
                        playerViewModel.loadAsset(
                            videoAssetId = nextContent.episode.id,
                            autoPlayType = AutoPlayType.SEQUENCE,
                            isStartOver = false,
                            nextContents = null
                        )
                    }
                }

                // Recommended titles are opened only when the list is non-empty. Only ProgramAsset
                // entries are passed on.
                isComplete && nextContent is EndScreenProgramAssetsRecommendation && nextContent.recommendedTitles.isNotEmpty() -> {
                    SideEffect {
                        openRecommendedTitles(playableAsset?.id, playableAsset?.title, providerId, nextContent.recommendedTitles.filterIsInstance<ProgramAsset>())
                    }
                }

                isComplete && nextContent is EndScreenUpcomingEpisodeRecommendation && nextContent.recommendedTitles.isNotEmpty() -> {
                    SideEffect {
                        openRecommendedTitles(playableAsset?.id, playableAsset?.title, providerId, nextContent.recommendedTitles.filterIsInstance<ProgramAsset>())
                    }
                }

                // This is reached only when none of the earlier branches matched. For example, a
                // null recommendation gives true at every step of the check, and so does an
                // upcoming episode with no recommended titles.
                isComplete -> {
                    val isMissingNextContent = nextContent !is EndScreenEpisodeRecommendation && (
                        if (nextContent is EndScreenProgramAssetsRecommendation) {
                            nextContent.recommendedTitles.isEmpty()
                        } else {
                            nextContent !is EndScreenUpcomingEpisodeRecommendation || nextContent.recommendedTitles.isEmpty()
                        }
                        )

                    // The player closes only when its current video is the one for the loaded
                    // asset, or when no asset is known. This keeps it open while the player still
                    // reports the previous video, for example right after a new asset was
                    // requested.
                    if (isMissingNextContent &&
                        (playableAsset == null || playVideo?.videoPlayback?.video?.assetId == playableAsset.id)
                    ) {
                        Timber.d("Missing next content: close")
                        SideEffect { finish() }
                    }
                }
            }
        }
    }

    /**
     * Shows the next episode of the same program with a countdown. The impression is sent once for
     * each pair of providerId and videoAssetId.
     */
    @Composable
    internal fun ShowAutoPlaySameProgramNextEpisode(
        providerId: String?,
        videoAssetId: String?,
        episodeRecommendation: EndScreenEpisodeRecommendation,
        endCreditsState: EndCreditsState
    ) {
        Timber.d("ShowAutoPlaySameProgramNextEpisode: ${episodeRecommendation.episode.title}")

        LaunchedEffect(providerId, videoAssetId) {
            trackingManager.trackImpressionEvents(listOf(ImpressionEvent.EndScreenPlayNextImpressionEvent(providerId, getString(R.string.player_endscreen__credits__next_episode_countdown), episodeRecommendation.episode.id, videoAssetId)))
        }

        // This composable is reached only through a branch that requires credits to have started,
        // so on that path isAutoPlay is true and the next episode loads as SEQUENCE.
        val isAutoPlay = endCreditsState != EndCreditsState.END_CREDITS_NOT_STARTED

        EndScreenNextEpisodeRecommendation(
            TargetPlatform.TV,
            R.string.player_endscreen__credits__see_credits_cta,
            R.string.player_endscreen__credits__play_next_cta,
            R.string.player_endscreen__credits__next_episode_countdown,
            10,
            episodeRecommendation.episode.image?.url,
            {
                playerViewModel.loadAsset(
                    videoAssetId = episodeRecommendation.episode.id,
                    autoPlayType = if (isAutoPlay) AutoPlayType.SEQUENCE else AutoPlayType.NONE,
                    isStartOver = false,
                    nextContents = null
                )
            },
            null,
            PlayerActionFunction(this, providerId, episodeRecommendation, videoAssetId, 5)
        )
    }

    /**
     * Shows an episode from a different program, using the series image and title when present and
     * falling back to the episode's own.
     */
    @Composable
    internal fun ShowAutoPlayOtherProgramNextEpisode(
        providerId: String?,
        videoAssetId: String,
        title: String,
        episodeRecommendation: EndScreenEpisodeRecommendation,
        endCreditsState: EndCreditsState
    ) {
        Timber.d("ShowAutoPlayOtherProgramNextEpisode: ${episodeRecommendation.episode.title}")

        LaunchedEffect(providerId, videoAssetId) {
            // The impression is sent once for each pair of providerId and videoAssetId, and it
            // records the episode offered and the asset just played.
            trackingManager.trackImpressionEvents(listOf(ImpressionEvent.EndScreenPlayNextImpressionEvent(providerId, getString(R.string.player_endscreen__credits__next_episode_title_countdown_android), episodeRecommendation.episode.id, videoAssetId)))
        }

        val isAutoPlay = endCreditsState != EndCreditsState.END_CREDITS_NOT_STARTED
        val episode = episodeRecommendation.episode

        EndScreenOtherProgramEpisodeRecommendation(
            TargetPlatform.TV,
            R.string.player_endscreen__credits__similar_titles_short_cta,
            R.string.player_endscreen__credits__play_now_cta,
            R.string.player_endscreen__credits__next_episode_title_countdown_android,
            10,
            episode.seriesTitle ?: episode.title,
            episode.seriesImage16x9?.url ?: episode.image16x9.url,
            episode.seriesTitle,
            episode.parentalRating?.finland?.code?.plus("+"),
            episode.seriesGenres,
            episode.duration?.seconds?.div(60),
            episode.seasonTitle,
            episode.episodeNumber,
            {
                playerViewModel.loadAsset(
                    videoAssetId = episode.id,
                    autoPlayType = if (isAutoPlay) AutoPlayType.SEQUENCE else AutoPlayType.NONE,
                    isStartOver = false,
                    nextContents = null
                )
            },
            { trackingManager.trackEndScreenDismissed(providerId, videoAssetId, episode.id) },
            null
        )
    }

    /**
     * The same-program layout is used when the current asset is not an Episode (null included) or
     * has the same series id as the recommended episode. Otherwise the other-program layout is
     * used.
     */
    @Composable
    internal fun ShowAutoplayNextEpisode(
        providerId: String?,
        playableAsset: PlayableAsset?,
        episodeRecommendation: EndScreenEpisodeRecommendation,
        endCreditsState: EndCreditsState
    ) {
        if (playableAsset !is Episode || playableAsset.seriesId == episodeRecommendation.episode.seriesId) {
            ShowAutoPlaySameProgramNextEpisode(
                videoAssetId = playableAsset?.id,
                providerId = providerId,
                episodeRecommendation = episodeRecommendation,
                endCreditsState = endCreditsState
            )
        } else {
            ShowAutoPlayOtherProgramNextEpisode(
                videoAssetId = playableAsset.id,
                title = playableAsset.title,
                providerId = providerId,
                episodeRecommendation = episodeRecommendation,
                endCreditsState = endCreditsState
            )
        }
    }

    /**
     * Shows an episode that has not aired yet. Its action only opens the recommended titles;
     * nothing is loaded in this player.
     */
    @Composable
    internal fun ShowEndCredits(
        providerId: String?,
        playableAsset: PlayableAsset?,
        upcomingEpisodeRecommendation: EndScreenUpcomingEpisodeRecommendation
    ) {
        Timber.d("ShowEndCredits: ${upcomingEpisodeRecommendation.upcomingEpisode.title}")
        val upcomingEpisode = upcomingEpisodeRecommendation.upcomingEpisode

        EndScreenUpcomingEpisodeRecommendation(
            TargetPlatform.TV,
            R.string.player_endscreen__credits__see_credits_cta,
            R.string.player_endscreen__credits__similar_titles_cta,
            R.string.player_endscreen__credits__similar_titles_countdown,
            10,
            upcomingEpisode.imageUrl,
            upcomingEpisode.title,
            getString(
                R.string.player__endscreen__next_episode_airtime,
                upcomingEpisode.airTime?.readableDateTime
            ),
            {
                openRecommendedTitles(
                    playableAsset?.id,
                    playableAsset?.title,
                    providerId,
                    upcomingEpisodeRecommendation.recommendedTitles.filterIsInstance<ProgramAsset>()
                )
            }
        )
    }

    /**
     * Unlike the other end screens, the target platform here comes from the context instead of
     * being fixed to TV.
     */
    @Composable
    internal fun ShowAutoplayRecommendations(
        providerId: String?,
        playableAsset: PlayableAsset?,
        programAssetsRecommendation: EndScreenProgramAssetsRecommendation
    ) {
        val context = LocalContext.current

        EndScreenProgramRecommendationCountdown(
            context.targetPlatform(),
            R.string.player_endscreen__credits__see_credits_cta,
            R.string.player_endscreen__credits__similar_titles_cta,
            R.string.player_endscreen__credits__similar_titles_countdown,
            10,
            {
                openRecommendedTitles(
                    playableAsset?.id,
                    playableAsset?.title,
                    providerId,
                    programAssetsRecommendation.recommendedTitles.filterIsInstance<ProgramAsset>()
                )
            }
        )
    }

    @Composable
    internal fun NextClipsList() {
        // The fragment manager of this activity is handed down so the fragment container can add
        // the clip fragment into it.
        PushNextContentsListView(modifier = Modifier.fillMaxSize(), supportFragmentManager) {
            // The next clips are the TvNextClipFragment, added to a container of their own.
            fragmentContainer(Modifier.fillMaxSize(), supportFragmentManager, TvNextClipFragmentAdder())
        }
    }

    /**
     * Titles that map to null are dropped. The activity is started as a single top, and this
     * player finishes right after, so the player does not remain in the back stack.
     */
    internal fun openRecommendedTitles(previousVideoAssetId: String?, previousProgramTitle: String?, previuosPlayerSessionId: String?, recommendedTitles: List<ProgramAsset>) {
        val mappedRecommendedTitles = recommendedTitles.mapNotNull {
            it.toRecommendedProgramAsset()
        }

        val recommendedIntent = Intent(this, RecommendedTitlesActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            putExtra(KEY_PREVIOUS_PLAYING_ASSET_ID, previousVideoAssetId)
            putExtra(KEY_PREVIOUS_PLAYING_ASSET_TITLE, previousProgramTitle)
            putExtra(KEY_PREVIOUS_PLAYER_SESSION_ID, previuosPlayerSessionId)
            putExtra(KEY_RECOMMENDED_TITLES, mappedRecommendedTitles.toTypedArray())
        }

        startActivity(recommendedIntent)
        finish()
    }

    /**
     * Loads each playable content state into the player; a new load happens only when the asset
     * or its video changes, not on every content update.
     */
    private suspend fun LocalPlayerImpl.initPlayer() {
        // collectLatest cancels an init that is still running when a new distinct state arrives. A
        // non-Playable state maps to the key (null, null), so moving from asset A to asset B
        // through a loading state starts an init with null in between.
        playerViewModel.contentStateSource.asFlow()
            .map { it as? ContentState.Playable }
            .distinctUntilChangedBy { it?.playableAsset?.id to it?.videoPlayback?.video?.assetId }
            .collectLatest { initPlayer(it, this@TvPlayerActivity, playerInit.clientConfig, this) }
    }

    /**
     * Each time the player comes to the foreground, other audio playback is stopped.
     */
    override fun onResume() {
        super.onResume()

        stopAudioPlayback()
    }

    /**
     * Binding in onStart and unbinding in onStop keep the two calls paired, and each start gets a
     * new onServiceConnected.
     */
    override fun onStart() {
        super.onStart()

        val intent = Intent(this, RenoService::class.java)
        bindService(intent, renoServiceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun onStop() {
        super.onStop()

        unbindService(renoServiceConnection)
    }

    /**
     * Both launches return at once, so onKeyUp never waits for tracking. Tracking is skipped when
     * offline or before a player session id exists.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        lifecycleScope.launch {
            if (connectionMonitor.isOnline()) {
                val playerSessionId = playerViewModel.playerSessionId ?: return@launch

                trackingManager.trackPlayerRemoteControl(
                    playerSessionId = playerSessionId,
                    playbackQuality = playerViewModel.playbackQuality.value,
                    keyCode = keyCode,
                    keyState = KeyEvent.ACTION_UP
                )
            }
        }
        // The remote's keys go on to the player screen, which plays, pauses and shows its controls.
        lifecycleScope.launch { buttonClicks.emit(CustomKeyEvent(keyCode, KeyEvent.ACTION_UP)) }

        return super.onKeyUp(keyCode, event)
    }

    /**
     * Key-down events are only tracked. Only key-up events are sent on to the player screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        lifecycleScope.launch {
            if (connectionMonitor.isOnline()) {
                val playerSessionId = playerViewModel.playerSessionId ?: return@launch

                trackingManager.trackPlayerRemoteControl(
                    playerSessionId = playerSessionId,
                    playbackQuality = playerViewModel.playbackQuality.value,
                    keyCode = keyCode,
                    keyState = KeyEvent.ACTION_DOWN
                )
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * The first three keys are read from the launching intent. The other four are extras passed to
     * RecommendedTitlesActivity.
     */
    companion object {
        private const val KEY_ASSET_ID = "se.tv4.tv4play.asset"
        private const val KEY_IS_AUTOSTARTED = "se.tv4.tv4play.isAutoStarted"
        private const val KEY_IS_STARTOVER = "se.tv4.tv4play.isStartOver"
        private const val KEY_PREVIOUS_PLAYING_ASSET_ID = "KEY_PREVIOUS_PLAYING_ASSET_ID"
        private const val KEY_PREVIOUS_PLAYING_ASSET_TITLE = "KEY_PREVIOUS_PLAYING_ASSET_TITLE"
        private const val KEY_PREVIOUS_PLAYER_SESSION_ID = "KEY_PREVIOUS_PLAYER_SESSION_ID"
        private const val KEY_RECOMMENDED_TITLES = "KEY_RECOMMENDED_TITLES"
    }
}
