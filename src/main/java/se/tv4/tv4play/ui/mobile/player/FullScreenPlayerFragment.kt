/*
 * Runs video playback as a full-screen fragment. When its view is created it makes the activity
 * immersive, builds one LocalPlayerImpl from the shared PlayerViewModel's config and
 * authentication, and starts it in a coroutine. It then hands the same player to Compose content
 * in the binding's compose view. The Player composable stacks the player screen, pickers opened as
 * back-closable custom content, a content warning, a loading spinner and an error view, each
 * driven by the player's state flows. showEndScreen uses the end-credits state, the playback state
 * and the recommendation's type to choose a countdown screen, a navigation call through
 * NavigatorViewModel, or closing the activity. Play requests from NavigatorViewModel flow back
 * into PlayerViewModel.startPlayback.
 */
package se.tv4.tv4play.ui.mobile.player

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import fi.welnevik.R
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedStateViewModel
import se.tv4.nordicplayer.config.PlayerMode
import se.tv4.nordicplayer.player.LocalPlayerImpl
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.player.cast.CastProvider
import se.tv4.tv4play.app.logging.CrashLogger
import se.tv4.tv4play.services.account.LogoutAllAction
import se.tv4.tv4play.services.tracking.legacy.tv4.streaming.StreamPlayerTracker
import se.tv4.tv4play.ui.mobile.player.config.CastProviderHolder
import se.tv4.tv4play.ui.mobile.player.widgets.ChannelSelectorView
import se.tv4.nordicplayer.service.VideoService
import se.tv4.nordicplayer.state.EndCreditsState
import se.tv4.nordicplayer.state.PlaybackException
import se.tv4.nordicplayer.state.PlaybackState
import se.tv4.nordicplayer.ui.CustomContent
import se.tv4.nordicplayer.ui.CustomContentVideoAlignment
import se.tv4.nordicplayer.ui.PlaybackErrorDisplay
import se.tv4.nordicplayer.ui.PlayerScreen
import se.tv4.nordicplayer.ui.UiType
import se.tv4.nordicplayer.ui.cast.PlayerCastConnectionStatusDisplay
import se.tv4.nordicplayer.video.VideoType
import se.tv4.nordicplayer.view.AdsDisplayImpl
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenEpisodeRecommendation
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenProgramAssetsRecommendation
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenRecommendation
import se.tv4.tv4play.domain.model.content.endscreen.EndScreenUpcomingEpisodeRecommendation
import se.tv4.tv4play.domain.model.content.parental.ParentalRating
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.domain.model.content.recommendation.RecommendedAsset
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.services.image.impl.BlurHash
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.ui.common.player.config.PlayerConfigurationProvider
import se.tv4.tv4play.ui.common.player.endscreen.EndScreenNextEpisodeRecommendation
import se.tv4.tv4play.ui.common.player.endscreen.EndScreenOtherProgramEpisodeRecommendation
import se.tv4.tv4play.ui.common.player.endscreen.EndScreenProgramRecommendationCountdown
import se.tv4.tv4play.ui.common.player.ui.LoadingSpinner
import se.tv4.tv4play.ui.common.player.viewmodel.NavigatorViewModel
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerEpisodesViewModel
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerViewModel
import se.tv4.tv4play.ui.common.util.device.targetPlatform
import se.tv4.tv4play.ui.mobile.BaseActivity
import se.tv4.tv4play.ui.mobile.BaseFragment
import se.tv4.tv4playtab.databinding.FragmentFullscreenPlayerBinding
import timber.log.Timber

/**
 * The three view models come from Koin's sharedStateViewModel, so they are scoped to the host
 * activity rather than to this fragment. Any screen in the same activity reads and writes the same
 * instances.
 */
class FullScreenPlayerFragment() : BaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so the fragment does not keep views after
     * they are torn down. The non-null assertion in onViewCreated depends on onCreateView having
     * run first.
     */
    private var binding: FragmentFullscreenPlayerBinding? = null

    internal val trackingManager: TrackingManager by inject()

    internal val videoService: VideoService by inject()

    internal val playerViewModel: PlayerViewModel by sharedStateViewModel()

    internal val playerEpisodesViewModel: PlayerEpisodesViewModel by sharedStateViewModel()

    internal val navigatorViewModel: NavigatorViewModel by sharedStateViewModel()

    internal val playerConfigurationProvider: PlayerConfigurationProvider by inject()

    /**
     * Built lazily, so the holder is resolved on the first read of value rather than when the
     * fragment is constructed.
     */
    internal val castProviderHolder: Lazy<CastProviderHolder> = lazy(CastProviderHolderInjector(this))

    // The app's cast provider comes through its holder; it is null where casting is unavailable.
    internal val playerCastProvider: CastProvider? get() = castProviderHolder.value.castProvider

    /**
     * Like the cast holder, this is resolved only on the first read of value.
     */
    internal val crashLogger: Lazy<CrashLogger> = lazy(CrashLoggerInjector(this))

    internal val streamPlayerTracker: Lazy<StreamPlayerTracker> = lazy(StreamPlayerTrackerInjector(this))

    internal val logoutAllAction: Lazy<LogoutAllAction> = lazy(LogoutAllActionInjector(this))

    internal val fontFamily: FontFamily by inject()

    internal val blurHash: BlurHash by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = FragmentFullscreenPlayerBinding.inflate(layoutInflater).let {
        Timber.d("onCreateView")
        binding = it
        it.root
    }

    override fun onDestroyView() {
        // Dropping the reference before super lets the binding and its views be collected along
        // with the destroyed view.
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // The steps below depend on order: the player is built first, then the init and
        // play-request coroutines start, then Compose content is set, and all three share that one
        // player instance.
        Timber.d("onViewCreated")

        (activity as? BaseActivity)?.run {
            // Immersive full screen: hide status and navigation bars
            window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LOW_PROFILE
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                )
            // Removing the support action bar leaves the player alone on screen alongside the
            // hidden system bars.
            setSupportActionBar(null)
        }

        // A missing argument bundle or key gives an empty string, which is still passed on to the
        // channel and episode pickers and to InitPlayerContent.
        val playbackId: String = arguments?.getString(KEY_PLAYBACK_ID) ?: ""
        Timber.d("initPlayer")

        val application = requireActivity().application

        // The client config uses NORMAL mode and the current display metrics. The same config
        // object goes both to the player and to InitPlayerContent.
        val clientConfig = playerConfigurationProvider.getClientConfig(
            PlayerMode.NORMAL,
            requireContext(),
            resources.displayMetrics,
        )
        // One ads display is shared by the player and the Compose content, so ads drawn by the
        // player appear in the same view tree.
        val adsDisplay = AdsDisplayImpl(requireContext())
        // The first callback finishes the whole activity, not just this fragment. The last
        // callback builds a new FullScreenPlayerActions for this fragment on every call, invokes
        // it and casts the result to a nullable String.
        val player = LocalPlayerImpl(
            requireContext(),
            application,
            playerViewModel.playerConfig,
            clientConfig,
            playerViewModel.clientAuthentication,
            { activity?.finish() },
            lifecycle,
            adsDisplay,
            playerViewModel.videoService,
            { FullScreenPlayerActions(this, 0)() as String? },
        )

        // lifecycleScope belongs to the fragment, so initialisation is cancelled when the fragment
        // is destroyed.
        lifecycleScope.launch {
            initPlayer(player)
        }

        // Episodes chosen on the end screen start in this player. The finished-playback branch of
        // the end screen asks again on every recomposition, so only a change of episode counts.
        lifecycleScope.launch {
            // distinctUntilChangedBy compares only neighbouring requests. For asset ids A, A, B,
            // A, playback starts three times: for A, then B, then A again.
            navigatorViewModel.playRequests.distinctUntilChangedBy { it.assetId }.collect { request ->
                playerViewModel.startPlayback(request.assetId, autoPlayType = request.autoPlayType)
            }
        }

        binding!!.composePlayerView.setContent {
            // InitPlayerContent gets the pieces built above. Its Content composable is what
            // finally shows the player.
            InitPlayerContent(this, clientConfig, player, application, adsDisplay, playbackId).Content()
        }
    }

    @Composable
    internal fun renderCastStatus(castProvider: CastProvider?) {
        // A null provider, such as where casting is unavailable, draws no cast overlay at all.
        castProvider?.let {
            PlayerCastConnectionStatusDisplay(
                it,
                fontFamily,
                Modifier.fillMaxSize(),
            )
        }
    }

    @Composable
    internal fun ChannelSelector(playbackId: String, onClose: () -> Unit) {
        // Starts empty, so the first composition always shows the spinner until the fetch
        // completes.
        var channels by remember {
            mutableStateOf(emptyList<PlayableAsset>())
        }

        LaunchedEffect(Unit) {
            // Keyed on Unit, so the fetch runs once each time the selector enters composition. If
            // getChannels returns an empty list, the spinner stays.
            channels = playerViewModel.getChannels()
        }

        if (channels.isEmpty()) {
            LoadingSpinner()
            return
        }

        // The factory creates the view once per composition entry. update runs again whenever
        // channels changes, pushing the new list into the same view.
        AndroidView(
            factory = { context ->
                ChannelSelectorView(context, playbackId, onClose)
            },
            modifier = Modifier.fillMaxSize(),
            update = { view ->
                view.setChannels(channels)
            },
        )
    }

    /**
     * Passes straight through to NavigatorViewModel. Every caller in this fragment passes null for
     * the title.
     */
    internal fun navigateToRecommendedTitles(
        playbackId: String?,
        assetId: String?,
        title: String?,
        recommendedTitles: List<RecommendedAsset>,
    ) = navigatorViewModel.navigateToRecommendedTitles(
        playbackId,
        assetId,
        title,
        recommendedTitles,
    )

    /**
     * Builds the player-screen overrides from the two optional callbacks. Player remembers the
     * result keyed on those callbacks, so a new object is made only when one of them changes.
     */
    private fun createOverrides(
        onChannelsClicked: (() -> Unit)?,
        onEpisodesClicked: (() -> Unit)?,
    ) = FullScreenPlayerOverrides(this, onChannelsClicked, onEpisodesClicked)

    @Composable
    internal fun Player(
        player: Player,
        playbackId: String,
        onClose: () -> Unit,
        isLive: Boolean,
        parentRatings: ParentalRating?,
        nextContentRecommendation: EndScreenRecommendation?,
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
        ) {
            // A single slot for whatever overlays the video. Opening the channel picker replaces
            // the episode picker and vice versa, and BackHandler is active only while the slot is
            // filled.
            var contentForBackPress: CustomContent? by remember {
                mutableStateOf(null)
            }
            // Kept as a MutableState object, not just a delegate, so PlayerSetupCoroutine can
            // write errors into the same state that the error view below reads.
            val playbackExceptionState: MutableState<PlaybackException?> = remember {
                mutableStateOf(null)
            }
            var playbackException: PlaybackException? by playbackExceptionState

            // Keyed on the player, so collection restarts only if a different player instance is
            // passed in.
            LaunchedEffect(player) {
                player.error.collect { playbackException = it }
            }
            // The player's events are handled while it is shown: errors by type (a missing
            // subscription or an expired asset closes the player, a wrong country opens the
            // portability screen), the chosen languages and subtitle size, the remaining ad
            // immunity, and load errors handed to the player. The errors left to the screen come
            // to the error view through playbackExceptionState.
            LaunchedEffect(player) {
                PlayerSetupCoroutine(player, playerViewModel.videoAssetId, playbackExceptionState)
            }

            // Remembered so the lambda keeps the same identity across recompositions. BackHandler
            // and both pickers close the overlay through it.
            val closeCustomContent: () -> Unit = remember { { contentForBackPress = null } }

            BackHandler(
                enabled = contentForBackPress != null,
                onBack = closeCustomContent,
            )

            val currentVideo by player.playVideo.collectAsStateWithLifecycle()
            // False while no video is loaded yet, because the safe calls make the comparison
            // against CHANNEL fail on null.
            val isChannel = currentVideo?.videoPlayback?.video?.type == VideoType.CHANNEL

            // Null when the current video is not a channel, so no channel action is offered.
            // Keying on isChannel rebuilds it, and through it the overrides, when the video type
            // changes.
            val castContent: (() -> Unit)? = remember(isChannel) {
                val showChannels: () -> Unit = {
                    contentForBackPress = CustomContent(
                        content = { ChannelSelector(playbackId, closeCustomContent) },
                        videoAlignment = CustomContentVideoAlignment.TOP,
                    )
                }
                if (isChannel) showChannels else null
            }
            // Remembered so the mapped flow is not recreated on each recomposition, which would
            // restart its collection.
            val hasEpisodesFlow = remember {
                playerEpisodesViewModel.episodes.map { it.isNotEmpty() }
            }
            // Defaults to false until the first emission, so the episode action stays hidden until
            // episodes are known.
            val hasEpisodes by hasEpisodesFlow.collectAsStateWithLifecycle(initialValue = false)
            // For a live stream, showEpisodes is false even when the episode list is non-empty.
            // For VOD it follows the list.
            val showEpisodes = !isLive && hasEpisodes
            val onEpisodesClicked: (() -> Unit)? = remember(showEpisodes) {
                val openEpisodes: () -> Unit = {
                    contentForBackPress = CustomContent(
                        content = {
                            EpisodeSelector(
                                false,
                                playerEpisodesViewModel,
                                playbackId,
                                trackingManager,
                                EpisodeSelectionHandler(this@FullScreenPlayerFragment, 0),
                                closeCustomContent,
                            )
                        },
                        videoAlignment = CustomContentVideoAlignment.ABOVE_CUSTOM_CONTENT,
                    )
                }
                if (showEpisodes) openEpisodes else null
            }
            // Rebuilt only when a callback's identity changes. That happens only when isChannel or
            // showEpisodes flips, thanks to their own remember keys.
            val configOverrides = remember(castContent, onEpisodesClicked) {
                createOverrides(castContent, onEpisodesClicked)
            }
            val endCreditsState by player.endCreditsState.collectAsStateWithLifecycle()
            val state by player.playbackState.collectAsStateWithLifecycle()
            val isPlaybackFinished = state == PlaybackState.FINISHED
            // True only while credits run before playback finishes, with a next item present. For
            // example, credits started, state PLAYING and a recommendation with nextContent gives
            // true, which is passed to PlayerScreen as autoPlay. Once the state is FINISHED it
            // turns false.
            val displayEndScreen = endCreditsState != EndCreditsState.END_CREDITS_NOT_STARTED &&
                !isPlaybackFinished &&
                nextContentRecommendation?.nextContent != null

            // Held as a MutableState and handed to ContentWarningOverlay, so the overlay can read
            // controller visibility changes reported by PlayerScreen.
            val isControllerVisible = remember { mutableStateOf(false) }
            // Rendering status gates both the content warning and the spinner below.
            val hasStartedPlayback by player.isRenderingVideo.collectAsStateWithLifecycle()
            val onControllerVisibilityChanged: (Boolean) -> Unit = remember {
                { visible -> isControllerVisible.value = visible }
            }

            // Closing from the player screen finishes the activity; the onClose parameter is used
            // only by the error dismiss action. Any open picker is shown through customContent.
            PlayerScreen(
                player = player,
                uiType = UiType.DEFAULT,
                onClose = { activity?.finish() },
                fontFamily = fontFamily,
                seekPosition = null,
                fullscreen = false,
                autoPlay = displayEndScreen,
                showControls = false,
                overrides = configOverrides,
                customContent = contentForBackPress,
                overlayContent = { renderCastStatus(playerCastProvider) },
                keyEvents = null,
                isLive = false,
                onControlsVisibilityChange = onControllerVisibilityChanged,
            )
            // The rating warning appears only once frames are rendering, so it is never drawn over
            // the spinner.
            if (parentRatings != null && hasStartedPlayback) {
                ContentWarningOverlay(
                    parentRatings,
                    isControllerVisible,
                    fontFamily,
                )
            }
            // The spinner shows only before the first frame, with playback unfinished and no
            // error. A finished video or any error hides it even if nothing ever rendered.
            if (!hasStartedPlayback &&
                !isPlaybackFinished &&
                playbackException == null
            ) {
                LoadingSpinner()
            }

            playbackException?.let {
                // This scope belongs to the error branch and is cancelled when the branch leaves
                // composition, which is well-known behaviour of rememberCoroutineScope.
                val coroutineScope = rememberCoroutineScope()
                val errorBlurHash = BlurHash(LocalContext.current)
                // Clears the error before calling onClose, so the error view leaves composition
                // even if onClose keeps the screen open. It is rebuilt only when onClose changes.
                val onDismiss: () -> Unit = remember(onClose) {
                    {
                        playbackException = null
                        onClose()
                    }
                }
                // Start page, login and logout all just finish the activity. Retry runs
                // PlayerViewModel.retry without clearing the shown error here.
                PlaybackErrorDisplay(
                    exception = it,
                    uiType = UiType.DEFAULT,
                    fontFamily = fontFamily,
                    blurHash = errorBlurHash,
                    dismiss = onDismiss,
                    toStartPage = { activity?.finish() },
                    login = { activity?.finish() },
                    logout = { activity?.finish() },
                    retry = {
                        coroutineScope.launch {
                            playerViewModel.retry()
                        }
                    },
                )
            }
        }
    }

    @Composable
    internal fun showEndScreen(
        modifier: Modifier,
        player: Player,
        playableAsset: PlayableAsset?,
        nextContentRecommendedTitle: EndScreenRecommendation?,
    ) {
        // The branches below cover two phases. While credits run, a countdown screen is composed.
        // After FINISHED, composition only triggers navigation or a close as side effects.
        Box(modifier = modifier) {
            val nextContentRecommendation = nextContentRecommendedTitle?.nextContent
            val endCreditsState by player.endCreditsState.collectAsStateWithLifecycle()
            val state by player.playbackState.collectAsStateWithLifecycle()
            val isPlaybackFinished = state == PlaybackState.FINISHED
            // Unlike displayEndScreen in Player, this value does not require a next item. Each
            // branch below checks the recommendation type itself.
            val isEndCreditsVisible = endCreditsState != EndCreditsState.END_CREDITS_NOT_STARTED &&
                !isPlaybackFinished

            val currentVideo by player.playVideo.collectAsStateWithLifecycle()
            // The playback id used for tracking and navigation is the current session id. It is
            // null before a video is loaded.
            val playbackId = currentVideo?.videoPlayback?.sessionId

            // Autoplay mode
            if (isEndCreditsVisible && nextContentRecommendation is EndScreenEpisodeRecommendation) {
                // Credits are running and the next item is an episode. ShowAutoplayNextEpisode
                // then chooses between the same-series and other-series countdowns.
                Timber.d("Player: ShowAutoplayNextEpisode")
                ShowAutoplayNextEpisode(
                    currentPlaybackId = playbackId,
                    currentPlayableAsset = playableAsset,
                    recommendation = nextContentRecommendation,
                    endCreditsState = endCreditsState,
                )
            } else if (isEndCreditsVisible && nextContentRecommendation is EndScreenUpcomingEpisodeRecommendation) {
                // Credits are running and the next episode has not aired yet, so a countdown to
                // similar titles is shown along with the airtime.
                Timber.d("Player: ShowAutoplayUpcomingEpisode")
                ShowAutoplayUpcomingEpisode(
                    currentPlaybackId = playbackId,
                    currentPlayableAsset = playableAsset,
                    recommendation = nextContentRecommendation,
                )
            } else if (isEndCreditsVisible && nextContentRecommendation is EndScreenProgramAssetsRecommendation) {
                // Credits are running and the next item is a set of program recommendations, so a
                // countdown to them is shown.
                Timber.d("Player: ShowAutoplayRecommendations")
                ShowAutoplayRecommendations(
                    currentPlaybackId = playbackId,
                    currentPlayableAsset = playableAsset,
                    recommendation = nextContentRecommendation,
                )
            }
            // Post end credits mode
            else if (isPlaybackFinished && nextContentRecommendation is EndScreenEpisodeRecommendation) {
                // SideEffect runs after every successful composition, so navigateToEpisode is
                // called again on each recomposition while playback stays finished. Repeated play
                // requests for the same asset are collapsed by the collector in onViewCreated.
                SideEffect {
                    navigatorViewModel.navigateToEpisode(nextContentRecommendation.episode)
                }
            } else if (isPlaybackFinished &&
                nextContentRecommendation is EndScreenProgramAssetsRecommendation &&
                nextContentRecommendation.recommendedTitles.isNotEmpty()
            ) {
                // Runs after each composition in the finished state, passing the session id, the
                // current asset id and the recommended titles.
                SideEffect {
                    navigateToRecommendedTitles(
                        playbackId,
                        playableAsset?.id,
                        null,
                        nextContentRecommendation.recommendedTitles,
                    )
                }
            } else if (isPlaybackFinished &&
                nextContentRecommendation is EndScreenUpcomingEpisodeRecommendation &&
                nextContentRecommendation.recommendedTitles.isNotEmpty()
            ) {
                // The same navigation as the program-assets branch, using the titles attached to
                // an upcoming-episode recommendation.
                SideEffect {
                    navigateToRecommendedTitles(
                        playbackId,
                        playableAsset?.id,
                        null,
                        nextContentRecommendation.recommendedTitles,
                    )
                }
            } else if (isPlaybackFinished &&
                nextContentRecommendation !is EndScreenEpisodeRecommendation &&
                when (nextContentRecommendation) {
                    is EndScreenProgramAssetsRecommendation -> nextContentRecommendation.recommendedTitles.isEmpty()
                    is EndScreenUpcomingEpisodeRecommendation -> nextContentRecommendation.recommendedTitles.isEmpty()
                    else -> true
                }
            ) {
                // Close only when the finished video belongs to the current asset
                if (playableAsset == null ||
                    currentVideo?.videoPlayback?.video?.assetId == playableAsset.id
                ) {
                    // This branch is reached, for example, when playback has finished and the
                    // recommendation is null (the else arm yields true), or when it is a
                    // program-assets or upcoming-episode recommendation with an empty title list.
                    Timber.d("Missing next content: close")
                    // Finishing inside SideEffect defers it until composition has been applied
                    // instead of calling it during composition.
                    SideEffect {
                        activity?.finish()
                    }
                }
            }
        }
    }

    @Composable
    internal fun ShowAutoPlayOtherProgramNextEpisode(
        currentPlaybackId: String?,
        currentPlayableAssetId: String?,
        currentTitle: String?,
        recommendation: EndScreenEpisodeRecommendation,
        endCreditsState: EndCreditsState,
    ) {
        // Used when the next episode belongs to a different series than the current one.
        Timber.d("ShowEndCredits: ${recommendation.episode.title}")
        // Keyed on both ids, so one impression is tracked per playback and asset pair rather than
        // on every recomposition.
        LaunchedEffect(currentPlaybackId, currentPlayableAssetId) {
            trackingManager.trackImpressionEvents(
                listOf(
                    ImpressionEvent.EndScreenPlayNextImpressionEvent(
                        currentPlaybackId,
                        getString(R.string.player_endscreen__credits__next_episode_title_countdown_android),
                        recommendation.episode.id,
                        currentPlayableAssetId,
                    )
                )
            )
        }
        // Derived from the state passed in, so the navigation calls below report whether credits
        // were showing when the user acted.
        val isEndCreditsVisible = endCreditsState != EndCreditsState.END_CREDITS_NOT_STARTED
        val targetPlatform = LocalContext.current.targetPlatform()
        val episode = recommendation.episode
        // The title and image fall back to the episode's own when the series values are null. A
        // Finnish rating code of 12 is shown as "12+". A duration of 2700 seconds is passed as
        // 2700 / 60 = 45.
        EndScreenOtherProgramEpisodeRecommendation(
            targetPlatform,
            R.string.player_endscreen__credits__similar_titles_short_cta,
            R.string.player_endscreen__credits__play_now_cta,
            R.string.player_endscreen__credits__next_episode_title_countdown_android,
            10,
            episode.seriesTitle ?: episode.title,
            episode.seriesImage16x9?.url ?: episode.image16x9.url,
            episode.seriesTitle,
            episode.parentalRating?.finland?.code?.let { ageLimit -> "$ageLimit+" },
            episode.seriesGenres,
            episode.duration?.seconds?.div(60),
            episode.seasonTitle,
            episode.episodeNumber,
            {
                // Plays the recommended episode and reports the current playback and asset for
                // context.
                navigatorViewModel.playNextEpisode(
                    recommendation.episode,
                    isEndCreditsVisible,
                    currentPlaybackId,
                    currentPlayableAssetId,
                )
            },
            {
                // Opens the recommended episode's program, also passing the current title.
                navigatorViewModel.navigateToProgram(
                    recommendation.episode,
                    isEndCreditsVisible,
                    currentPlaybackId,
                    currentPlayableAssetId,
                    currentTitle,
                )
            },
            { activity?.finish() },
        )
    }

    @Composable
    internal fun ShowAutoPlaySameProgramNextEpisode(
        currentPlaybackId: String?,
        currentPlayableAssetId: String?,
        recommendation: EndScreenEpisodeRecommendation,
        endCreditsState: EndCreditsState,
    ) {
        Timber.d("ShowEndCredits: ${recommendation.episode.title}")

        // Tracked once per playback and asset pair, with the same-series countdown string as its
        // label.
        LaunchedEffect(currentPlaybackId, currentPlayableAssetId) {
            trackingManager.trackImpressionEvents(
                listOf(
                    ImpressionEvent.EndScreenPlayNextImpressionEvent(
                        currentPlaybackId,
                        getString(R.string.player_endscreen__credits__next_episode_countdown),
                        recommendation.episode.id,
                        currentPlayableAssetId,
                    )
                )
            )
        }
        val isEndCreditsVisible = endCreditsState != EndCreditsState.END_CREDITS_NOT_STARTED
        val targetPlatform = LocalContext.current.targetPlatform()
        // The three callbacks play the next episode on request, finish the activity, and hand the
        // episode to autoplayNextEpisode.
        EndScreenNextEpisodeRecommendation(
            targetPlatform,
            R.string.player_endscreen__credits__see_credits_cta,
            R.string.player_endscreen__credits__play_next_cta,
            R.string.player_endscreen__credits__next_episode_countdown,
            10,
            recommendation.episode.image?.url,
            {
                navigatorViewModel.playNextEpisode(
                    recommendation.episode,
                    isEndCreditsVisible,
                    currentPlaybackId,
                    currentPlayableAssetId,
                )
            },
            { activity?.finish() },
            {
                navigatorViewModel.autoplayNextEpisode(
                    recommendation.episode,
                    currentPlaybackId,
                    currentPlayableAssetId,
                )
            },
        )
    }

    @Composable
    internal fun ShowAutoplayNextEpisode(
        currentPlaybackId: String?,
        currentPlayableAsset: PlayableAsset?,
        recommendation: EndScreenEpisodeRecommendation,
        endCreditsState: EndCreditsState,
    ) {
        // Example: if the current episode has seriesId a and the recommended one has b, the
        // other-program screen is shown. If the current asset is not an Episode or is null, the
        // same-program screen is used.
        if (currentPlayableAsset is Episode &&
            currentPlayableAsset.seriesId != recommendation.episode.seriesId
        ) {
            ShowAutoPlayOtherProgramNextEpisode(
                currentPlaybackId = currentPlaybackId,
                currentPlayableAssetId = currentPlayableAsset.id,
                currentTitle = currentPlayableAsset.title,
                recommendation = recommendation,
                endCreditsState = endCreditsState,
            )
        } else {
            ShowAutoPlaySameProgramNextEpisode(
                currentPlaybackId = currentPlaybackId,
                currentPlayableAssetId = currentPlayableAsset?.id,
                recommendation = recommendation,
                endCreditsState = endCreditsState,
            )
        }
    }

    @Composable
    internal fun ShowAutoplayUpcomingEpisode(
        currentPlaybackId: String?,
        currentPlayableAsset: PlayableAsset?,
        recommendation: EndScreenUpcomingEpisodeRecommendation,
    ) {
        Timber.d("ShowEndCredits: ${recommendation.upcomingEpisode.title}")

        val targetPlatform = LocalContext.current.targetPlatform()
        val upcomingEpisode = recommendation.upcomingEpisode
        // Inserts the upcoming episode's readable airtime into the description text shown on the
        // countdown.
        val description = getString(
            R.string.player__endscreen__next_episode_airtime,
            upcomingEpisode.airTime?.readableDateTime,
        )
        // The fully qualified name is needed because the domain model with the same simple name is
        // imported above.
        se.tv4.tv4play.ui.common.player.endscreen.EndScreenUpcomingEpisodeRecommendation(
            targetPlatform,
            R.string.player_endscreen__credits__see_credits_cta,
            R.string.player_endscreen__credits__similar_titles_cta,
            R.string.player_endscreen__credits__similar_titles_countdown,
            10,
            upcomingEpisode.imageUrl,
            null,
            description,
            {
                // When chosen, opens the similar titles bundled with the upcoming episode. The
                // countdown itself only lists the upcoming episode.
                navigateToRecommendedTitles(
                    currentPlaybackId,
                    currentPlayableAsset?.id,
                    null,
                    recommendation.recommendedTitles,
                )
            },
            { activity?.finish() },
        )
    }

    @Composable
    internal fun ShowAutoplayRecommendations(
        currentPlaybackId: String?,
        currentPlayableAsset: PlayableAsset?,
        recommendation: EndScreenProgramAssetsRecommendation,
    ) {
        // Shows a countdown screen whose action opens the recommended titles and whose other
        // action finishes the activity.
        EndScreenProgramRecommendationCountdown(
            LocalContext.current.targetPlatform(),
            R.string.player_endscreen__credits__see_credits_cta,
            R.string.player_endscreen__credits__similar_titles_cta,
            R.string.player_endscreen__credits__similar_titles_countdown,
            10,
            {
                navigateToRecommendedTitles(
                    currentPlaybackId,
                    currentPlayableAsset?.id,
                    null,
                    recommendation.recommendedTitles,
                )
            },
            { activity?.finish() },
        )
    }

    companion object {
        /**
         * Argument key under which the playback id is read in onViewCreated.
         */
        private const val KEY_PLAYBACK_ID = "tv4playandroid.app"
    }
}
