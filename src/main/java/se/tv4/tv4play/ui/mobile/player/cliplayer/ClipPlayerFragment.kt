/*
 * Hosts a clip player screen: the fragment binds its layout by hand, builds a local player in
 * onViewCreated and hands it to a Compose view. That view loads the start clip, draws the player
 * and layers a loading spinner or an error display on top. Activity-scoped view models share state
 * with the clip list: each content state change selects the playing clip, and on a first creation
 * the argument's panel source goes to both the clip player and the clip list. The toolbar becomes
 * the activity's action bar with a rotate item whose icon follows the orientation. onDestroyView
 * drops the binding, so the Compose and menu code, which read it through safe calls, then do
 * nothing.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer

import android.app.Application
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.MenuProvider
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.AppBarLayout
import fi.welnevik.R
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedStateViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import se.tv4.nordicplayer.config.PlayerMode
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.player.LocalPlayerImpl
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.player.cast.CastProvider
import se.tv4.tv4play.app.logging.CrashLogger
import se.tv4.tv4play.services.account.LogoutAllAction
import se.tv4.tv4play.services.tracking.legacy.tv4.streaming.StreamPlayerTracker
import se.tv4.tv4play.ui.common.player.viewmodel.NavigatorViewModel
import se.tv4.tv4play.ui.mobile.player.config.CastProviderHolder
import se.tv4.nordicplayer.player.loadAsset
import se.tv4.nordicplayer.state.PlaybackException
import se.tv4.nordicplayer.state.PlaybackState
import se.tv4.nordicplayer.ui.PlaybackErrorDisplay
import se.tv4.nordicplayer.ui.PlayerScreen
import se.tv4.nordicplayer.ui.UiType
import se.tv4.nordicplayer.ui.cast.PlayerCastConnectionStatusDisplay
import se.tv4.nordicplayer.ui.isPortrait
import se.tv4.nordicplayer.video.PlaybackOptions
import se.tv4.nordicplayer.view.AdsDisplayImpl
import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.services.image.ImageLoader
import se.tv4.tv4play.services.image.impl.BlurHash
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4play.ui.common.player.config.PlayerConfigurationProvider
import se.tv4.tv4play.ui.common.player.model.ContentState
import se.tv4.tv4play.ui.common.player.ui.LoadingSpinner
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerViewModel
import se.tv4.tv4play.ui.mobile.BaseActivity
import se.tv4.tv4play.ui.mobile.BaseFragment
import se.tv4.tv4play.ui.mobile.player.cliplayer.list.ClipListViewModel
import se.tv4.tv4play.ui.mobile.util.isLandscape
import se.tv4.tv4play.ui.mobile.player.endscreen.NextClipViewModel
import se.tv4.tv4playtab.databinding.FragmentClipPlayerBinding
import se.tv4.tv4playtab.databinding.LayoutClipDetailsBinding
import timber.log.Timber

class ClipPlayerFragment : BaseFragment() {

    companion object {
        /**
         * Immersive sticky fullscreen flags hide the status and navigation bars and lay the
         * content out as if they were already hidden; onViewCreated applies them to the decor view
         * only when the activity is in landscape.
         */
        private const val DEFAULT_FLAGS: Int =
            0 or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LOW_PROFILE
    }

    @Composable
    internal fun ApplyOrientation() {
        val currentOrientation = isPortrait()
        // Keyed on the orientation flag, so a recomposition in the same orientation does not rerun
        // it; for example, portrait (true) shows ic_flip_to_landscape.
        LaunchedEffect(currentOrientation) {
            // Keeps the rotate menu icon in line with the current orientation
            val iconRes =
                if (currentOrientation) R.drawable.ic_flip_to_landscape else R.drawable.ic_flip_to_portrait
            binding?.toolbar?.menu?.findItem(R.id.rotate_menu_item)?.icon = context?.getDrawable(iconRes)
        }
    }

    @Composable
    internal fun showCastStatus(provider: CastProvider?) {
        if (provider != null) {
            PlayerCastConnectionStatusDisplay(provider, fontFamily, Modifier.fillMaxWidth())
        }
    }

    @Composable
    internal fun Player(player: Player, clipId: String?, navigateUp: () -> Unit) {
        Timber.d("Player:")
        val scope = rememberCoroutineScope()
        val playbackError = remember { mutableStateOf<PlaybackException?>(null) }
        // Keyed on the player instance, so a new player restarts both loading and error
        // collection. The load runs in a child coroutine because collect does not return until the
        // error flow ends; a load placed after it would wait for that.
        LaunchedEffect(player) {
            // With no start clip id nothing is loaded, but errors are still collected.
            clipId?.let {
                launch {
                    // Any player that is not a LocalPlayer makes the cast below throw
                    // ClassCastException; the one built in onViewCreated is a LocalPlayerImpl.
                    loadAsset(
                        player = player as LocalPlayer,
                        assetId = it,
                        videoService = playerViewModel.videoService,
                        clientAuthentication = playerConfigurationProvider.getClientAuthentication(),
                        autoStartMediaSource = PlaybackOptions(autoStart = true),
                        preferredMediaFormat = null,
                    )
                }
            }
            // Each emitted value replaces the stored error, which then drives both the spinner
            // condition and the error display below.
            player.error.collect { playbackError.value = it }
        }

        PlayerScreen(
            player = player,
            uiType = UiType.CLIP,
            fontFamily = fontFamily,
            overlayContent = { showCastStatus(castProvider) },
            onClose = { requireActivity().onBackPressedDispatcher.onBackPressed() },
        )

        // True only in the FINISHED state; by default collectAsStateWithLifecycle collects only
        // while the lifecycle is at least STARTED.
        val playedToEndLocal = player.playbackState.collectAsStateWithLifecycle().value == PlaybackState.FINISHED

        val playing = player.isPlaying.collectAsStateWithLifecycle().value
        // The spinner covers initial load and buffering only. It is hidden once playback finishes
        // or an error is shown, so it never sits on top of the error display.
        if (!playing && !playedToEndLocal && playbackError.value == null) {
            LoadingSpinner()
        }

        Timber.d("Player: playedToEnd: $playedToEndLocal")
        if (playedToEndLocal) {
            // SideEffect runs after every successful recomposition, so stop may be called more
            // than once while the state stays FINISHED.
            SideEffect {
                player.stop()
            }
        }

        val playerError = playbackError.value
        if (playerError != null) {
            val fontFamilyLocal = fontFamily
            val blurHashLocal = BlurHash(LocalContext.current)
            // Remembered so the error display gets the same lambda until navigateUp changes. The error
            // is cleared first so the error screen is dropped before navigating.
            val navigateUpLocal = remember(navigateUp) {
                {
                    playbackError.value = null
                    navigateUp.invoke()
                }
            }
            val scopeLocal = scope
            // Dismissing uses the remembered lambda above, which clears the error and then
            // navigates back.
            PlaybackErrorDisplay(
                exception = playerError,
                uiType = UiType.DEFAULT,
                fontFamily = fontFamilyLocal,
                blurHash = blurHashLocal,
                dismiss = navigateUpLocal,
                login = {},
                toStartPage = {},
                logout = {},
                retry = {
                    scopeLocal.launch {}
                }
            )
        }
    }

    internal val trackingManager: TrackingManager by inject()
    /**
     * These view models are shared with the activity, so the clip list and this screen see the
     * same instances; this one supplies the player config, the video service and the start clip
     * id.
     */
    internal val playerViewModel: PlayerViewModel by sharedStateViewModel()
    internal val playerStateViewModel: ClipPlayerStateViewModel by sharedStateViewModel()
    internal val clipPlayerViewModel: ClipPlayerViewModel by sharedStateViewModel()
    val clipListViewModel: ClipListViewModel by sharedStateViewModel()
    internal val nextClipViewModel: NextClipViewModel by sharedViewModel()

    private val sharedViewModel: SharedViewModel by sharedViewModel()
    val playerConfigurationProvider: PlayerConfigurationProvider by inject()

    private val networkClient: NetworkClient by inject()
    private val playbackRepository: PlaybackRepository by inject()
    val fontFamily: FontFamily by inject()
    private val imageLoader: ImageLoader by inject()
    /**
     * The initializer object runs on first access only; the result is then kept for the fragment's
     * life.
     */
    internal val castProviderHolder: CastProviderHolder by lazy(CastProviderHolderInjector(this))
    // The app's cast provider comes through its holder; it is null where casting is unavailable.
    private val castProvider: CastProvider? get() = castProviderHolder.castProvider
    internal val crashLogger: CrashLogger by lazy(CrashLoggerProvider(this))
    internal val streamPlayerTracker: StreamPlayerTracker by lazy(StreamPlayerTrackerInjector(this))
    internal val logoutAllAction: LogoutAllAction by lazy(LogoutAllActionProvider(this))
    internal val navigatorViewModel: NavigatorViewModel by sharedStateViewModel()

    /**
     * Set only when onCreateView finds every required view, and cleared in onDestroyView; the !!
     * reads in onViewCreated depend on that order.
     */
    var binding: FragmentClipPlayerBinding? = null

    internal val menuProvider = object : MenuProvider {
        override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
            return when (menuItem.itemId) {
                R.id.rotate_menu_item -> {
                    // Any orientation other than landscape counts as portrait. Portrait requests
                    // sensor landscape, so either landscape side follows the sensor; landscape
                    // locks portrait.
                    val isPortrait = resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
                    activity?.requestedOrientation =
                        if (isPortrait) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    // The icon matches the orientation being requested, so it offers the way back:
                    // after moving to landscape it shows ic_flip_to_portrait, as ApplyOrientation
                    // does.
                    val iconRes =
                        if (isPortrait) R.drawable.ic_flip_to_portrait else R.drawable.ic_flip_to_landscape
                    binding?.toolbar?.menu?.findItem(R.id.rotate_menu_item)?.icon = context?.getDrawable(iconRes)
                    // Returning true marks the item handled; other ids return false so the
                    // activity or other providers can take them.
                    true
                }
                else -> false
            }
        }

        override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
            menuInflater.inflate(R.menu.menu_clips, menu)
        }
    }

    /**
     * Binds the views by hand: each required view is looked up in turn, and missingId holds the id
     * being checked, so the first absent view names the exception. For example, if the toolbar is
     * found but toolbar_title_textview is not, missingId still holds toolbar_title_textview when
     * the checks fall through.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Uses the fragment's layoutInflater with no parent, so the root's layout_ attributes get
        // no parent LayoutParams, and the container argument is not used.
        val view = layoutInflater
            .inflate(R.layout.fragment_clip_player, null, false)
        var missingId = R.id.appbar_cover_layout
        val appBarLayout: AppBarLayout? = ViewBindings.findChildViewById(view, R.id.appbar_cover_layout)
        if (appBarLayout != null) {
            missingId = R.id.compose_player_view
            val composePlayerView: ComposeView? = ViewBindings.findChildViewById(view, R.id.compose_player_view)
            if (composePlayerView != null) {
                missingId = R.id.coordinator_layout
                val coordinatorLayout: CoordinatorLayout? =
                    ViewBindings.findChildViewById(view, R.id.coordinator_layout)
                if (coordinatorLayout != null) {
                    missingId = R.id.details_container
                    val layoutClipDetails: View? = ViewBindings.findChildViewById(view, R.id.details_container)
                    if (layoutClipDetails != null) {
                        val layoutClipDetailsBinding: LayoutClipDetailsBinding =
                            LayoutClipDetailsBinding.bind(layoutClipDetails)
                        // This container must exist, though it is not stored in the binding.
                        missingId = R.id.next_content_container
                        val nextContentContainer: FrameLayout? =
                            ViewBindings.findChildViewById(view, R.id.next_content_container)
                        if (nextContentContainer != null) {
                            missingId = R.id.toolbar
                            val toolbar: Toolbar? = ViewBindings.findChildViewById(view, R.id.toolbar)
                            if (toolbar != null) {
                                missingId = R.id.toolbar_title_textview
                                val toolbarTitleTextView: TextView? =
                                    ViewBindings.findChildViewById(view, R.id.toolbar_title_textview)
                                if (toolbarTitleTextView != null) {
                                    // The root must be a ConstraintLayout, or this cast throws
                                    // ClassCastException.
                                    binding = FragmentClipPlayerBinding(
                                        view as ConstraintLayout,
                                        composePlayerView,
                                        coordinatorLayout,
                                        layoutClipDetailsBinding,
                                        toolbar,
                                        toolbarTitleTextView
                                    )
                                    return view
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName gives the full package:type/entry name for the message.
        val missingIdName: String = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + missingIdName)
    }

    override fun onDestroyView() {
        // Cleared before super so nothing holds the old view hierarchy once it is destroyed.
        binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        // Runs on every resume, so the panel reload and the page view event repeat each time the
        // screen returns to the foreground.
        super.onResume()
        Timber.d("onResume")
        clipListViewModel.loadPanelSource()
        trackingManager.trackPageEvent(PageEvent.PageViewEvent(clipPlayerViewModel.getTrackingPageName()))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Timber.d("onViewCreated")
        // Arguments are required; without them the view setup fails at once.
        val arguments = arguments ?: throw NullPointerException("Arguments are necessary")
        // A missing panel source falls back to PagePanelSource.EMPTY instead of failing.
        val panelSource: PagePanelSource =
            arguments.getParcelable("se.tv4.tv4playtab.EXTRA_PANEL_SOURCE_ARGS")
                ?: PagePanelSource.EMPTY

        Timber.d("createPlayerView:")
        val application = requireActivity().application as Application
        val clientConfig = playerConfigurationProvider.getClientConfig(
            PlayerMode.NORMAL, requireContext(), resources.displayMetrics)
        val nordicConfig = playerConfigurationProvider.getClientAuthentication()
        val adsDisplay = AdsDisplayImpl(requireContext())

        // A new player is built each time the view is created; it gets the fragment's lifecycle
        // and a back-press lambda for closing.
        val player: Player = LocalPlayerImpl(
            requireContext(),
            application,
            playerViewModel.playerConfig,
            clientConfig,
            nordicConfig,
            { requireActivity().onBackPressedDispatcher.onBackPressed() },
            lifecycle,
            adsDisplay,
            playerViewModel.videoService,
            { ClipPlayerCallback(this, 0)() as String? },
        )

        // The Compose content owns the player: orientation icon sync, loading and UI all run from
        // here.
        binding!!.composePlayerView.setContent {
            ApplyOrientation()
            Player(
                player = player,
                clipId = playerViewModel.startClipId,
                navigateUp = { requireActivity().onBackPressedDispatcher.onBackPressed() },
            )
        }

        // Observed with the view's lifecycle, so updates stop when the view is destroyed. A
        // Playable state selects its playable asset's id, or the video's asset id when there is no
        // playable asset.
        playerViewModel.contentState.observe(viewLifecycleOwner) {
            // The playing clip's details under the player.
            ClipPlayerStateHandler(this, 0)(it)
            if (it is ContentState.Playable) {
                clipListViewModel.selectedClipState.value = it.playableAsset?.id ?: it.videoPlayback.video.assetId
            }
        }

        // Runs only on a first creation, so recreation does not reset the panel sources or send
        // the selection back to the start clip.
        if (savedInstanceState == null) {
            // With no start clip id the selection becomes an empty string.
            val clipSlug = playerViewModel.startClipId ?: ""
            Timber.d("SetStartParameters: $clipSlug")
            clipPlayerViewModel.setPanelSource(panelSource)
            clipListViewModel.setPanelSource(panelSource)
            clipListViewModel.selectedClipState.set(clipSlug)
        }

        // When the host is not a BaseActivity, the immersive flags, action bar and menu are all
        // skipped.
        val baseActivity = activity as? BaseActivity
        if (baseActivity != null) {
            if (baseActivity.isLandscape()) {
                @Suppress("DEPRECATION")
                baseActivity.window.decorView.systemUiVisibility = DEFAULT_FLAGS
            }
            baseActivity.setSupportActionBar(binding!!.toolbar)

            baseActivity.supportActionBar?.let { actionBar ->
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.show()
            }

            // The menu shows only while the view lifecycle is at least RESUMED, and the provider
            // is removed when the view is destroyed.
            baseActivity.addMenuProvider(menuProvider, viewLifecycleOwner, Lifecycle.State.RESUMED)
        }

        // The start page shows no title; a null panel source or null title also gives an empty
        // title, and a value that is not a PagePanelSource makes the cast throw.
        binding!!.toolbarTitleTextview.text = (clipPlayerViewModel.panelSourceState.get() as PagePanelSource?)?.let {
            if (it.pageId == "start") "" else it.title.orEmpty()
        }.orEmpty()
    }
}
