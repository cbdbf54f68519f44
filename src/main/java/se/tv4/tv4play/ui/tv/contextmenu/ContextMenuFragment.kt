/*
 * Shows a full-screen TV dialog listing actions for one piece of content, built from a
 * ContextMenuConfig and a PagePanelSource that newInstance packs into the fragment arguments.
 * onViewCreated builds every option row at once through ContextMenuOptionsInflater, using
 * placeholder rows for play-episodes and my-list. It then runs two loads at the same time that
 * replace or remove those placeholders, using the inflater's focusedView and lastAddedView as the
 * slots for them. The action handlers call the view model with the root view disabled, publish a
 * fragment result keyed by outcome that carries an asset id, and dismiss the dialog.
 */
package se.tv4.tv4play.ui.tv.contextmenu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import fi.welnevik.R
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.common.player.TvPlayerLauncher
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4playtab.databinding.FragmentTvContextMenuBinding

class ContextMenuFragment : DialogFragment() {

    /**
     * Injected through Koin and resolved on first use; only used for the overlay page event in
     * onViewCreated.
     */
    private val trackingManagerLazy: TrackingManager by inject()
    private val tvPlayerLauncherLazy: TvPlayerLauncher by inject()
    private val viewModelLazy: ContextMenuViewModel by viewModel()

    private val viewModel: ContextMenuViewModel
        get() = viewModelLazy

    /**
     * Read from the arguments on every access and falls back to PagePanelSource.EMPTY when the key
     * is absent; its pageName goes to tracking, the view model and player launches.
     */
    private val panelSource: PagePanelSource
        get() = arguments?.getParcelable("se.tv4.tv4play.bundle.ARG_KEY_PANEL_SOURCE") ?: PagePanelSource.EMPTY

    /**
     * Set only between onCreateView and onDestroyView, so coroutines that finish after the view is
     * gone reach a null binding and do nothing through it.
     */
    private var binding: FragmentTvContextMenuBinding? = null

    companion object {

        fun newInstance(
            config: ContextMenuConfig,
            panelSource: PagePanelSource
        ): ContextMenuFragment {
            return ContextMenuFragment().apply {
                // These keys must match the ones read by panelSource and onViewCreated, or the
                // fragment shows nothing.
                arguments = bundleOf(
                    "se.tv4.tv4play.bundle.ARG_KEY_CONFIG" to config,
                    "se.tv4.tv4play.bundle.ARG_KEY_PANEL_SOURCE" to panelSource
                )
            }
        }

    }

    override fun getTheme(): Int = R.style.TvTheme_FullScreenDialog

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentTvContextMenuBinding.inflate(inflater, container, false).apply {
            this@ContextMenuFragment.binding = this
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a config the dialog stays empty, because no options, texts or loads are set up.
        val config = arguments?.getParcelable<ContextMenuConfig>("se.tv4.tv4play.bundle.ARG_KEY_CONFIG") ?: return
        val binding = this.binding ?: return
        val activity = this.activity ?: return

        val inflater = ContextMenuOptionsInflater(
            inflater = activity.layoutInflater,
            container = binding.menuOptionsContainer
        )

        viewModel.trackingSource = panelSource.pageName

        // Rows are added before the loads start, because loadPlay and loadFavorite find their
        // placeholders through the inflater's slots.
        configureOptions(inflater, config.optionsConfig)
        configureTexts(binding, config.textsConfig)

        binding.isExpanded = true

        // Both loads run concurrently in lifecycleScope, and isExpanded is cleared only after both
        // finish. The null-safe binding covers a view destroyed in the meantime.
        lifecycleScope.launch {
            listOf(
                async { loadFavorite(config, inflater) },
                async { loadPlay(config, inflater) },
            ).awaitAll()
            this@ContextMenuFragment.binding?.isExpanded = false
        }

        trackingManagerLazy.trackOverlayPageEvent(
            overlayPageEvent = PageEvent.OverlayPageEvent(panelSource.pageName, "ContextMenu: ${config.textsConfig.title}")
        )
    }

    /**
     * Row order: play at position 0, then my-list, mark-as-seen, delete and program page, each
     * appended at the current childCount.
     */
    private fun configureOptions(
        inflater: ContextMenuOptionsInflater,
        config: ContextMenuConfig.OptionsConfig
    ) {
        val play = config.play
        val toggleMyList = config.toggleMyList
        val markAsSeen = config.markAsSeen
        val deleteFromCw = config.deleteFromCw

        play?.let {
            when {
                // The row has an empty action and the generic play label; loadPlay later swaps it
                // for the suggested episode or removes it.
                play.playEpisodes -> {
                    val title = R.string.general__play_cta
                    // placeholder until the suggested episode has been loaded
                    inflater.focusedView = inflater.addOptionView(
                        text = inflater.container.context?.getString(title),
                        icon = R.drawable.ic_menu_play,
                        position = 0,
                        action = {}
                    )
                }

                else -> inflater.focusedView = inflater.addOptionView(
                    text = play.title ?: run {
                        // For example, a play option with no title but with mark-as-seen present
                        // is labelled with the continue-watching string.
                        val title = if (deleteFromCw != null || markAsSeen != null) {
                            R.string.continue_watching__title
                        } else {
                            R.string.general__play_cta
                        }
                        requireContext().getString(title)
                    },
                    icon = R.drawable.ic_menu_play,
                    position = 0,
                    action = { playContent(play.id) }
                )

            }
        }

        // Uses the same user check as loadFavorite, so with no user there is neither a placeholder
        // nor a load.
        if (toggleMyList != null && viewModel.userStore.getUser().isNotEmpty()) {
            // placeholder until the my list state has been loaded
            inflater.lastAddedView = inflater.addMyListOption(
                isInMyList = false,
                position = inflater.container.childCount,
                action = {}
            )
        }

        markAsSeen?.let { markAsSeenOption ->
            inflater.addOptionView(
                text = inflater.container.context?.getString(R.string.continue_watching__mark_as_seen),
                icon = R.drawable.ic_menu_check,
                position = inflater.container.childCount,
                action = { markAsSeenInContinueWatching(markAsSeenOption) }
            )
        }

        deleteFromCw?.let { deleteOption ->
            inflater.addOptionView(
                text = inflater.container.context?.getString(R.string.continue_watching__remove_from_continue_watching),
                icon = R.drawable.ic_clear_24,
                position = inflater.container.childCount,
                action = { deleteFromContinueWatching(deleteOption) }
            )
        }

        // An openCdp config with hidden set adds no row.
        config.openCdp?.let { openCdp ->
            if (!openCdp.hidden) {
                // This option opens the program page and closes the dialog.
                inflater.addOptionView(
                    text = inflater.container.context?.getString(R.string.general__program_page_cta),
                    icon = R.drawable.ic_info_outline,
                    position = inflater.container.childCount,
                    action = {
                        CdpLauncher.launch(requireContext(), openCdp.id)
                        dismiss()
                    }
                )
            }
        }

    }

    private fun configureTexts(
        binding: FragmentTvContextMenuBinding?,
        texts: ContextMenuConfig.TextsConfig
    ) {
        binding?.setTitle(texts.title)
        binding?.setDescription(texts.description)
    }

    private suspend fun loadFavorite(
        config: ContextMenuConfig,
        inflater: ContextMenuOptionsInflater
    ) {
        val toggleMyList = config.optionsConfig.toggleMyList ?: return
        // Mirrors the check in configureOptions; without it this would look up favourite state for
        // a row that was never added.
        if (!viewModel.userStore.getUser().isNotEmpty()) return

        val isInMyList = viewModel.favoritesService.isFavorite(toggleMyList.asset)

        // A missing placeholder leaves the menu unchanged, even though the favourite lookup has
        // already run.
        val myListView = inflater.lastAddedView
        if (myListView != null) {
            //  replace the original option with the correct one
            val index = inflater.container.indexOfChild(myListView)
            inflater.container.removeViewAt(index)
            inflater.lastAddedView = inflater.addMyListOption(
                isInMyList = isInMyList,
                position = index,
                action = { inMyList -> toggleInMyList(inMyList, toggleMyList) }
            )
        }
    }

    private suspend fun loadPlay(
        config: ContextMenuConfig,
        inflater: ContextMenuOptionsInflater
    ) {
        val initialOption = config.optionsConfig.play ?: return
        // Only episode-based play uses a placeholder; other play rows already have their final
        // label and action.
        if (!initialOption.playEpisodes) return

        val episode = viewModel.fetchSeriesWithPersonalizedContent(initialOption.id)
            ?.suggestedEpisode
            ?.episode

        // With no suggested episode the placeholder is removed, so the menu has no play row at
        // all.
        if (episode == null) {
            inflater.focusedView?.let(inflater.container::removeView)
            inflater.focusedView = null
        } else {
            val title = episode.title
            val oldView = inflater.focusedView
            if (oldView != null) {
                inflater.container.removeView(oldView)
                // The new row is labelled with the episode title and plays that episode's id, not
                // the series id from the config.
                inflater.focusedView = inflater.addOptionView(
                    text = title,
                    icon = R.drawable.ic_menu_play,
                    position = 0,
                    action = { playContent(episode.id) }
                )
            }

            // The description is overwritten with the episode title even if a config description
            // was shown.
            binding?.setDescription(title)
        }
    }

    /**
     * Launches the player with the panel's page name for tracking, then closes the dialog.
     */
    fun playContent(id: String) {
        tvPlayerLauncherLazy.launch(
            context = requireContext(),
            assetId = id,
            trackingPageName = panelSource.pageName
        )
        dismiss()
    }

    internal fun deleteFromContinueWatching(
        config: ContextMenuConfig.OptionsConfig.DeleteFromCwOptionConfig
    ) {
        lifecycleScope.launch {
            // The root is disabled while the request runs. On success the dialog is dismissed
            // first, and it is re-enabled in both cases.
            binding?.root?.isEnabled = false

            val success = viewModel.deleteFromContinueWatching(config.assetId)
            // On failure the dialog stays open and no result is sent, so the caller's list is
            // unchanged.
            if (success) {
                setFragmentResult(
                    "RESULT_DELETED_FROM_CW",
                    bundleOf("se.tv4.tv4play.extra.CONTENT_RESULT" to config.assetId)
                )
                dismiss()
            }

            binding?.root?.isEnabled = true
        }
    }

    internal fun markAsSeenInContinueWatching(
        config: ContextMenuConfig.OptionsConfig.MarkAsSeenInCwOptionConfig
    ) {
        lifecycleScope.launch {
            binding?.root?.isEnabled = false

            val response = viewModel.markVideoAsSeen(config.assetId)
            // first is the success flag, and second is what goes into the result bundle instead of
            // the config's asset id.
            if (response.first) {
                setFragmentResult(
                    "RESULT_MARKED_AS_SEEN",
                    bundleOf("se.tv4.tv4play.extra.CONTENT_RESULT" to response.second)
                )
                dismiss()
            }

            binding?.root?.isEnabled = true
        }
    }

    private fun toggleInMyList(
        isInMyList: Boolean,
        config: ContextMenuConfig.OptionsConfig.ToggleMyListOptionConfig
    ) {
        lifecycleScope.launch {
            binding?.root?.isEnabled = false
            // isInMyList is the state the row reports when tapped: true removes the favourite and
            // false adds it.
            val success = when (isInMyList) {
                true -> viewModel.removeFavorite(config.asset)
                false -> viewModel.addFavorite(config.asset)
            }

            if (success) {
                // The result key tells the caller which way the toggle went, so it can update its
                // list.
                val key = if (isInMyList) "RESULT_REMOVED_FROM_MY_LIST" else "RESULT_ADDED_TO_MY_LIST"
                setFragmentResult(key, bundleOf("se.tv4.tv4play.extra.CONTENT_RESULT" to config.asset.id))
            }

            binding?.root?.isEnabled = true
            // Unlike the other two actions, this one dismisses even when the request fails; only
            // the result is left out.
            dismiss()
        }
    }
}
