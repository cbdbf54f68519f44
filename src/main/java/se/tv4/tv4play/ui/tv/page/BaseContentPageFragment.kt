/*
 * Runs a TV content page. It reads the slug and page type from its arguments, configures the
 * activity-shared content page view model, and builds a carousel whose callbacks are handler
 * objects picked by an integer kind. View-model flows then drive the background image and the
 * trailer player. On resume it chooses between a full page refetch and a continue-watching
 * refresh, based on the load's age and which profile loaded it. Pausing releases the card and
 * trailer players; destroying the view drops the binding and carousel, so binding may only be read
 * between onCreateView and onDestroyView.
 */
package se.tv4.tv4play.ui.tv.page

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import fi.welnevik.R
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.domain.model.content.panel.ChannelPanel
import se.tv4.tv4play.domain.model.content.panel.ChannelPanelType
import se.tv4.tv4play.services.image.BlurHashWrapper
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.common.favorites.FavoritesViewModel
import se.tv4.tv4play.ui.common.page.models.ContentPageConfig
import se.tv4.tv4play.ui.common.page.models.ContentPageLimits
import se.tv4.tv4play.ui.common.page.models.ContentPageState
import se.tv4.tv4play.ui.common.player.CardPlayer
import se.tv4.tv4play.ui.common.player.TvPlayerLauncher
import se.tv4.tv4play.api.storage.InfoToastersStore
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.ui.mobile.page.ContentPageUrlLauncher
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.ui.common.player.trailer.TrailerPlayer
import se.tv4.tv4play.ui.common.player.trailer.TrailerPlayerState
import se.tv4.tv4play.ui.common.util.ImageRender
import se.tv4.tv4play.ui.common.widgets.view.fadeOut
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.tv.navigation.FocusableFragment
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel
import se.tv4.tv4playtab.databinding.FragmentTvCategoryPageBinding
import timber.log.Timber

/**
 * Subclasses can override supportsTrailer, useParentTo and the empty hooks; the view, pause and
 * resume handling is final and so stays shared.
 */
abstract class BaseContentPageFragment : Fragment(), FocusableFragment {

    /**
     * Throws if the arguments are missing or lack SLUG_ARG; it is read lazily on first use.
     */
    internal val pageSlug: String by lazy { requireArguments().getString(SLUG_ARG)!! }

    private val pageType: PageType by lazy {
        // The page type travels as the PageType constant name (as newInstance and the sports tab
        // write it); a missing or unknown name throws.
        PageType.valueOf(requireArguments().getString(PAGETYPE_ARG)!!)
    }

    /**
     * Activity-scoped, so page fragments in one activity share this instance and each one's
     * onViewCreated overwrites its config.
     */
    internal val contentPageViewModel: TVContentPageViewModel by sharedViewModel()

    private val favoritesViewModel: FavoritesViewModel by viewModel()

    /**
     * Set in onCreateView and nulled in onDestroyView; binding throws while it is null.
     */
    internal var _binding: FragmentTvCategoryPageBinding? = null
    internal val binding get() = _binding!!

    /**
     * Exists only between onViewCreated and onDestroyView, so callers reach it with safe calls.
     */
    internal var carousel: ContentPageCarousel? = null

    /** The hub's view model, shared with the activity. */
    internal val hubViewModel: TvHubViewModel by sharedViewModel()

    /**
     * The current blur-hash decode for the background image; showBackgroundImage replaces it, and
     * background changes and onDestroyView clear it.
     */
    internal var blurHashWrapper: BlurHashWrapper? = null

    /**
     * Main-looper handler that holds the delayed trailer start; releasePlayer empties it of all
     * messages.
     */
    internal val handler = Handler(Looper.getMainLooper())
    internal val trackingManager by inject<TrackingManager>()
    internal val impressionCache by inject<ImpressionCache>()

    private val tvPlayerLauncher by inject<TvPlayerLauncher>()
    internal val trailerPlayer by inject<TrailerPlayer>()
    private val cardPlayer by inject<CardPlayer>()
    internal val userStore by inject<UserStore>()
    internal val infoToastersStore by inject<InfoToastersStore>()
    internal val urlLauncher by inject<ContentPageUrlLauncher>()

    /**
     * Registered as a field so it exists before the fragment starts, as the activity result API
     * requires; the result itself is ignored.
     */
    protected val activityLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        }

    /** Whether the single-panel header may play its trailer; subclasses turn it off. */
    open fun supportsTrailer(): Boolean {
        return true
    }

    /**
     * Does nothing when no carousel exists, i.e. before the view is built or after it is
     * destroyed.
     */
    final override fun requestFocus() {
        carousel?.let { ContentPageCarousel.requestFocusOnCurrentPanel(it, true, 1) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The context menu is shown on the parent fragment manager (ContentPageActionHandler), so
        // its results arrive there.
        parentFragmentManager.apply {
            // Both listeners are tied to this fragment's lifecycle; a result without RESULT_ID_KEY
            // throws on the non-null assertion.
            setFragmentResultListener("RESULT_DELETED_FROM_CW", this@BaseContentPageFragment) { _, result ->
                onCwItemDeleted(result.getString(RESULT_ID_KEY)!!)
            }
            setFragmentResultListener("RESULT_MARKED_AS_SEEN", this@BaseContentPageFragment) { _, result ->
                onCwItemMarkedAsSeen(result.getString(RESULT_ID_KEY)!!)
            }
        }
    }

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Not attached to the container here, because the fragment manager adds the returned root
        // itself.
        _binding = FragmentTvCategoryPageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        /** Initialize Favorites Tracking */
        favoritesViewModel.trackingParams = FavoritesViewModel.TrackingParams(
            pageName = getCategoryPath(),
        )

        // Favorites are reloaded every time the view is created.
        favoritesViewModel.refreshFavorites()

        // Set on each view creation because the shared view model may still hold another page's
        // config; the panel item limit is 15 and the program item limit 0.
        getContentPageViewModel().config =
            ContentPageConfig(
                pageId = pageSlug,
                pageType = pageType,
                pageTrackingName = getCategoryPath(),
                panelLimits = ContentPageLimits(panelItemLimit = 15, programItemLimit = 0),
                null,
            )

        with(binding) {
            val fragment = this@BaseContentPageFragment
            // Each callback is built from this fragment and an integer kind, so one handler class
            // serves several events and the kind picks its behaviour; changing a kind here changes
            // what the event does.
            carousel =
                ContentPageCarousel(
                    context = requireContext(),
                    parent = root,
                    previousList = carouselPreviousList,
                    mainList = carouselMainList,
                    previewList = carouselPreviewList,
                    bufferList = carouselBufferList,
                    previewGuideline = carouselPreviewGuideline,
                    fullScreenBgImageGuideline = carouselFullScreenBgImageGuideline,
                    partialScreenBgImageGuideline = carouselPartialScreenBgImageGuideline,
                    externalHeaderView = moduleContentContainer,
                    externalBackgroundView = backgroundImage,
                    trackingPageName = getCategoryPath(),
                    impressionCallback = ContentPageCallback(fragment, 0),
                    onPageClicked = ContentPageActionHandler(fragment, 3),
                    onProgramAssetClicked = ContentPageCallback(fragment, 2),
                    onProgramAssetFocused = ContentPageActionHandler(fragment, 4),
                    onEpisodeClicked = ContentPageActionHandler(fragment, 5),
                    onEpisodeFocused = ContentPageCallback(fragment, 3),
                    onClipClicked = PanelChangeHandler(fragment, 1),
                    onClipFocused = ContentPageCallback(fragment, 4),
                    onChannelClicked = ContentPageActionHandler(fragment, 6),
                    onChannelLongPressed = ContentPageActionHandler(fragment, 7),
                    onUpgradePackageCtaClicked = ContentPageTask(fragment, 0),
                    onAssetPlayback = ContentPageActionHandler(fragment, 0),
                    onChannelFocused = ContentPageActionHandler(fragment, 1),
                    onStartRotateAnimation = ContentPageTask(fragment, 1),
                    onPanelFocused = PanelChangeHandler(fragment, 0),
                    onPanelItemLongClicked = ContentPageActionHandler(fragment, 2),
                    onLoadMorePanels = ContentPageTask(fragment, 2),
                    onLoadMorePanelItems = ContentPageCallback(fragment, 1),
                    player = cardPlayer,
                    lifecycle = viewLifecycleOwner.lifecycle,
                    trackingManager = trackingManager,
                )
        }

        // The trailer player is built for this view; its player goes to the trailer view and its
        // playback state fades between background image and trailer.
        getTrailerPlayer().initialize(requireContext(), viewLifecycleOwner.lifecycle)
        // Both collectors run in the view's scope and stop when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch { collectTrailerLocalPlayer() }
        viewLifecycleOwner.lifecycleScope.launch { collectTrailerPlayerState() }

        /**
         * Start collecting state flows
         */
        lifecycleScope.launch {
            // Collection follows the view lifecycle, running only while it is resumed. The surface
            // shows only while a trailer is set and PLAYING, and states without a trailer leave it
            // as it was.
            getTrailerPlayer().state
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.RESUMED)
                .collect { trailerPlayerState ->
                    trailerPlayerState.trailer?.let {
                        binding.playerSurfaceView.isVisible = trailerPlayerState.playbackState == TrailerPlayerState.PLAYING
                    }
                }
        }

        // Errors show the retry dialog, a load without items shows the loading background and
        // items go to the carousel (ContentPageCallback kind 5).
        getContentPageViewModel().pageStateData.observe(viewLifecycleOwner) { pageState ->
            ContentPageCallback(this, 5).invoke(pageState)
        }

        // Runs in the view's scope, so it ends with the view.
        viewLifecycleOwner.lifecycleScope.launch {
            collectHeaderState()
        }

        viewLifecycleOwner.lifecycleScope.launch {
            collectPageActions()
        }

        lifecycleScope.launch {
            // Collected only while the view is resumed. Each emission can post a delayed trailer
            // start, which releasePlayer in onPause cancels.
            getContentPageViewModel().backgroundState
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.RESUMED)
                .collect(BackgroundStateCollector(this@BaseContentPageFragment))
        }
    }

    final override fun onPause() {
        // The card player is released before the superclass pause. The trailer is hidden at once
        // rather than faded, because isPausing is false.
        cardPlayer.release()
        super.onPause()
        impressionCache.clear()
        releasePlayer(isPausing = false)
    }

    final override fun onDestroyView() {
        super.onDestroyView()
        // After this, binding throws, so nothing that touches views may run later.
        blurHashWrapper?.clear()
        carousel = null
        _binding = null
    }

    final override fun onResume() {
        super.onResume()

        // A page view is tracked on every resume, including a return from the player.
        trackingManager.trackPageEvent(PageEvent.PageViewEvent(getCategoryPath()))

        val viewModel = getContentPageViewModel()
        val pageState = viewModel.pageState.value
        val loadedMetadata = pageState.lastLoadedMetadata

        // editorial panel at the moment is always a channel panel.
        val channelPanelType =
            viewModel.page?.content?.panels?.filterIsInstance<ChannelPanel>()?.firstOrNull()?.type

        val shouldForceRefreshPage =
            // on live tv landing page we always force refresh
            if (channelPanelType == ChannelPanelType.EPG) {
                true
            } else {
                // The load metadata keeps the user key, which carries the profile id.
                val currentProfileId = viewModel.userStore.getUser().userKey
                val sameProfile = loadedMetadata.userId == currentProfileId
                val loadedAt = loadedMetadata.timestamp

                // Pages loaded within fifteen minutes for the same profile are not fully refreshed on resume.
                val shouldRevalidateWithoutFullRefresh =
                    sameProfile &&
                        loadedAt != null &&
                        viewModel.provideCurrentMillis() as Long - loadedAt <= PAGE_RELOAD_CONTEXT_REVALIDATION_AGE_MS

                !shouldRevalidateWithoutFullRefresh
            }

        if (shouldForceRefreshPage) {
            // The argument is always true on this branch.
            viewModel.fetchPage(shouldForceRefreshPage)
        } else {
            // This branch is reached only when the fifteen-minute check passed, so the load
            // timestamp is non-null here.
            val continueWatchingLastUpdatedAt = viewModel.getContinueWatchingLastUpdatedAt()
            // Example: page loaded at 1,000 and continue watching updated at 1,500 refetches only
            // continue watching; updated at 900 refetches nothing.
            val shouldRefreshContinueWatchingOnResume =
                continueWatchingLastUpdatedAt != null &&
                    continueWatchingLastUpdatedAt > loadedMetadata.timestamp!! &&
                    viewModel.page != null

            if (shouldRefreshContinueWatchingOnResume) {
                viewModel.fetchContinueWatching()
            }
        }
    }

    private fun onCwItemDeleted(cwItemId: String) {
        carousel?.onCwItemDeleted(cwItemId)
    }

    /**
     * Marked-as-seen removes the item from the carousel exactly as a delete does.
     */
    private fun onCwItemMarkedAsSeen(cwItemId: String) {
        carousel?.onCwItemDeleted(cwItemId)
    }

    private fun onCloseTrailerPlayer() {
        releasePlayer(isPausing = false)
    }

    /**
     * These hooks are empty here; subclasses supply behaviour.
     */
    protected open fun onPanelLoadError(cause: Exception) {
    }

    protected open fun openNikuriSeries(id: String) {
    }

    protected open fun openSearch() {
    }

    /**
     * The clip list goes to the player as side-panel data, and the player is started through
     * activityLauncher, whose result is ignored.
     */
    fun launchPlayer(id: String, urlList: List<Clip>?) {
        tvPlayerLauncher.launch(
            context = requireContext(),
            assetId = id,
            launcher = activityLauncher,
            sidePanelData = urlList,
            trackingPageName = getCategoryPath(),
        )
    }

    fun showModuleContent(fragment: Fragment, tag: String) {
        // If a fragment with this tag is already present, nothing happens, so repeated calls keep
        // the one shown. A different tag replaces whatever the container holds.
        if (childFragmentManager.findFragmentByTag(tag) == null) {
            childFragmentManager.beginTransaction().apply {
                setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                replace(R.id.module_content_container, fragment, tag)
                commit()
            }
        }
    }

    /**
     * With a null image, the previous decode is cleared and the background stays empty.
     */
    fun showBackgroundImage(imageWithMeta: ImageWithMeta?) {
        blurHashWrapper?.clear()
        imageWithMeta?.let {
            blurHashWrapper =
                ImageRender.decodeBlurHash(
                    context = requireContext(),
                    imageView = binding.backgroundImage,
                    blurHashUrl = it.url,
                    blurHashSpecs = ImageRender.BlurHashSpecs(it.blurHash, blurHashFactor = 6),
                )
        }
    }

    /**
     * Pending handler messages are removed first, so a queued trailer start cannot fire after the
     * release. isPausing true fades both views over 100 ms; false hides them at once. This needs a
     * live binding.
     */
    fun releasePlayer(isPausing: Boolean) {
        handler.removeCallbacksAndMessages(null)
        Timber.d("Destroy player")
        Timber.d("Hide: Trailer player")

        with(binding) {
            if (isPausing) {
                backgroundImage.fadeOut(100L)
                playerSurfaceView.fadeOut(100L)
            } else {
                backgroundImage.hide()
                playerSurfaceView.hide()
            }
        }
        getTrailerPlayer().release()
    }

    /**
     * Returns true unless a subclass overrides it.
     */
    open fun useParentTo(): Boolean {
        return true
    }

    protected fun getContentPageViewModel(): TVContentPageViewModel {
        return contentPageViewModel
    }

    /**
     * Example: "start" maps to "/", "news" to "/news", and "drama" to "/categories/drama".
     */
    internal fun getCategoryPath(): String {
        return when {
            pageSlug == "start" -> PATH_START
            pageSlug == "news" -> PATH_NEWS
            else -> "$PATH_CATEGORY/$pageSlug"
        }
    }

    fun getTrailerPlayer(): TrailerPlayer {
        return trailerPlayer
    }

    companion object {
        const val SLUG_ARG = "PAGE_ID"
        const val PAGETYPE_ARG = "PAGE_TYPE"
        /** The id the context menu hands back with a continue-watching result. */
        const val RESULT_ID_KEY = "se.tv4.tv4play.extra.CONTENT_RESULT"
        const val PATH_START = "/"
        const val PATH_CATEGORY = "/categories"
        const val PATH_NEWS = "/news"
        /**
         * Fifteen minutes, or 900,000 ms.
         */
        private const val PAGE_RELOAD_CONTEXT_REVALIDATION_AGE_MS = 15L * 60L * 1_000L
    }
}
