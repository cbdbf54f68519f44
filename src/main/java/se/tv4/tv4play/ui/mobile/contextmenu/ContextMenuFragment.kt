/*
 * Shows a bottom-sheet menu of actions for one content item, built from a parcelable config and a
 * panel source that newInstance stores in the fragment arguments. onViewCreated reads the config,
 * adds option rows through ContextMenuOptionsInflater and fills the texts. It then runs two
 * coroutines in parallel that patch the My List and Play rows once their lookups finish, and calls
 * setExpanded(false) on the binding when both are done. Actions that change data run in
 * lifecycleScope, disable the root view and report to the parent fragment manager as fragment
 * results carrying the id under one extra key, then dismiss.
 */
package se.tv4.tv4play.ui.mobile.contextmenu

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import fi.welnevik.R
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.tv4.tv4play.domain.model.config.UrlConfig
import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.events.PageEvent
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.common.contextmenu.createAssetDetailsConfig
import se.tv4.tv4play.ui.common.player.PlayerLauncher
import se.tv4.tv4play.ui.mobile.share.ShareUrlBuilder
import se.tv4.tv4play.ui.tv.contextmenu.ContextMenuViewModel
import se.tv4.tv4playtab.databinding.FragmentContextMenuBinding

class ContextMenuFragment : BottomSheetDialogFragment() {

    private val trackingManager: TrackingManager by inject()
    private val playerLauncher: PlayerLauncher by inject()

    /**
     * Set in onCreateView and cleared in onDestroyView, so coroutines and click handlers that can
     * outlive the view must read it with a null check.
     */
    private var binding: FragmentContextMenuBinding? = null

    private val viewModel by viewModel<ContextMenuViewModel>()

    internal val urlConfig: UrlConfig by inject()

    override fun getTheme(): Int {
        return R.style.Tv4_BottomSheetDialogTheme
    }

    /**
     * Opens the sheet fully expanded rather than peeking; the global layout listener in
     * onViewCreated reasserts this state after later layout changes.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme).apply {
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * The panel source comes from the arguments, or PagePanelSource.EMPTY when none was passed.
     */
    internal fun playAsset(contentId: String) {
        playerLauncher.launch(
            context = requireContext(),
            assetId = contentId,
            pagePanelSource = getPanelSource()
        )
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentContextMenuBinding.inflate(inflater, container, false)
        // The non-null assertion holds because binding was assigned on the line above.
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A missing config, binding or activity ends setup here, so the sheet gets no options, no
        // texts and no tracking event.
        val config = arguments?.getParcelable<ContextMenuConfig>("se.tv4.tv4play.bundle.ARG_KEY_CONFIG") ?: return
        val binding = binding ?: return
        val layoutInflater = activity?.layoutInflater ?: return
        // The inflater keeps references to the Play row and the My List row so the async steps
        // below can find and replace them later.
        val optionsInflater = ContextMenuOptionsInflater(
            layoutInflater = layoutInflater,
            container = binding.buttonsLayout,
        )

        viewModel.trackingSource = getPanelSource().pageName

        // The Play row always goes into slot 0 and every other row is appended at childCount. Rows
        // therefore appear as play, share, my list, mark as seen, delete, open, skipping any
        // option whose config is null.
        with(config.optionsConfig) {
            play?.let { playOption ->
                when (playOption.playEpisodes) {
                    // The placeholder has an empty click handler; the second coroutine either
                    // removes it or swaps it for a row that plays the suggested episode.
                    true -> optionsInflater.optionView =
                        optionsInflater.addOptionView(
                            string = optionsInflater.container.context?.getString(R.string.general__play_cta),
                            iconRes = R.drawable.ic_menu_play,
                            slot = 0,
                            // Replaced once the episode to play is known
                            onClick = {}
                        )

                    false -> optionsInflater.optionView =
                        optionsInflater.addOptionView(
                            string = playOption.title
                                ?: requireContext().getString(R.string.general__play_cta),
                            iconRes = R.drawable.ic_menu_play,
                            slot = 0,
                            onClick = { playAsset(playOption.id) }
                        )
                }
            }
            share?.let { shareOption ->
                optionsInflater.addOptionView(
                    string = optionsInflater.container.context?.getString(R.string.general__share),
                    iconRes = R.drawable.ic_share,
                    slot = optionsInflater.container.childCount,
                    onClick = { share(shareOption) }
                )
            }
            // The row is added only for a non-empty user, first as not in the list with a no-op
            // click; the first coroutine then sets its real state through showMyListOption.
            toggleMyList?.let {
                if (viewModel.userStore.getUser().isNotEmpty())
                    optionsInflater.myListOptionView = optionsInflater.addToggleOption(
                        inList = false,
                        order = optionsInflater.container.childCount,
                        onClick = {}
                    )
            }
            markAsSeen?.let { markAsSeenOption ->
                optionsInflater.addOptionView(
                    string = optionsInflater.container.context?.getString(R.string.continue_watching__mark_as_seen),
                    iconRes = R.drawable.ic_menu_check,
                    slot = optionsInflater.container.childCount,
                    onClick = { markAsSeenInContinueWatching(markAsSeenOption) }
                )
            }
            deleteFromCw?.let { deleteOption ->
                optionsInflater.addOptionView(
                    string = optionsInflater.container.context?.getString(R.string.continue_watching__remove_from_continue_watching),
                    iconRes = R.drawable.ic_clear_24,
                    slot = optionsInflater.container.childCount,
                    onClick = { deleteFromContinueWatching(deleteOption) }
                )
            }
            // A hidden option adds no row even when its config is present.
            openCdp?.let { openCdpOption ->
                if (openCdpOption.hidden.not()) optionsInflater.addOptionView(
                    string = optionsInflater.container.context?.getString(R.string.general__program_page_cta),
                    iconRes = R.drawable.ic_info_outline,
                    slot = optionsInflater.container.childCount,
                    onClick = { openProgramPage(openCdpOption) }
                )
            }
        }

        with(config.textsConfig) {
            binding.closeButton.setOnClickListener { dismiss() }

            binding.setActionText(title)
            binding.setDescription(description)
            binding.setSubtitle(subtitle)

            // Passes null when there are no asset details; otherwise the caption comes from
            // buildCaption.
            binding.setTitle(assetDetails?.let {
                buildCaption(it)
            })
        }

        binding.setExpanded(true)

        // Both async blocks run concurrently in lifecycleScope, and awaitAll waits for both before
        // setExpanded(false). The scope cancels them if the fragment is destroyed first.
        lifecycleScope.launch {
            listOf(
                // Check if its in favorites and fix the "Add to My List" state
                async {
                    with(config.optionsConfig.toggleMyList) {
                        // Applies the same user check that decided whether the row was added, so
                        // the favorite lookup is skipped when there is no row to update.
                        if (this == null || viewModel.userStore.getUser().isNotEmpty().not()) return@async
                        val toggleOption = this
                        val isInList = viewModel.favoritesService.isFavorite(asset)
                        // Runs before the My List option is swapped for its real state, so
                        // the sheet animates the change. Uses the nullable binding because this
                        // coroutine can resume after onDestroyView.
                        (this@ContextMenuFragment.binding?.root as? ViewGroup)?.let(TransitionManager::beginDelayedTransition)
                        // showMyListOption does nothing if the My List row was never added.
                        optionsInflater.showMyListOption(
                            isInList,
                            onClick = { inList -> toggleInMyList(inList, toggleOption) }
                        )
                    }
                },
                // Attempt to replace the Play button on series with the specific episode to carry out actions on
                async {
                    with(config.optionsConfig.play) {
                        // Only a Play option with playEpisodes set has a placeholder to resolve.
                        if (this == null || !playEpisodes) return@async

                        val asset = viewModel
                            .fetchSeriesWithPersonalizedContent(id)
                            ?.suggestedEpisode?.episode
                        (this@ContextMenuFragment.binding?.root as? ViewGroup)?.let(TransitionManager::beginDelayedTransition)
                        // Without a suggested episode the placeholder is removed, so the sheet
                        // shows no Play row at all.
                        if (asset == null) {
                            optionsInflater.optionView?.let { view ->
                                optionsInflater.container.removeView(view)
                            }
                            optionsInflater.optionView = null
                        } else {
                            val title = asset.title
                            // A replacement is added only while the placeholder still exists. The
                            // new row goes back into slot 0 and plays the episode's id instead of
                            // the id from the config.
                            optionsInflater.optionView?.let { view ->
                                optionsInflater.container.removeView(view)

                                // Add callback to this episode
                                optionsInflater.optionView = optionsInflater.addOptionView(
                                    string = title,
                                    iconRes = R.drawable.ic_menu_play,
                                    slot = 0,
                                    onClick = { playAsset(asset.id) }
                                )
                            }
                            // Episode data overrides the config texts: the description becomes the
                            // episode title, and the caption is rebuilt only if
                            // createAssetDetailsConfig returns a non-null config.
                            this@ContextMenuFragment.binding?.setDescription(title)
                            createAssetDetailsConfig(asset.duration, asset.playableFrom)?.let {
                                this@ContextMenuFragment.binding?.setTitle(buildCaption(it))
                            }
                        }
                    }
                }
            ).awaitAll()

            this@ContextMenuFragment.binding?.apply {
                setExpanded(false)
            }
        }

        // Fired right after the coroutines are launched, without waiting for them to finish.
        trackingManager.trackOverlayPageEvent(
            PageEvent.OverlayPageEvent(getPanelSource().pageName, "ContextMenu: ${config.textsConfig.title}")
        )

        // The listener is never removed, so every layout pass, including those caused by rows
        // being swapped, forces the sheet back to expanded.
        view.viewTreeObserver.addOnGlobalLayoutListener {
            (dialog as? BottomSheetDialog)?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * Replaces the My List row in place by removing it at its current index and inserting a new
     * toggle at that same index, so the row order stays the same.
     */
    private fun ContextMenuOptionsInflater.showMyListOption(
        inList: Boolean,
        onClick: (Boolean) -> Unit,
    ) {
        myListOptionView?.let { optionView ->
            container.indexOfChild(optionView).also { index ->
                container.removeViewAt(index)
                myListOptionView = addToggleOption(inList = inList, order = index, onClick = onClick)
            }
        }
    }

    /**
     * With title "A" and subtitle "B", the caption is the bottom_sheet__asset_caption string
     * formatted with both. A blank title gives "B" alone, and a blank subtitle gives "A" alone.
     */
    private fun buildCaption(config: ContextMenuConfig.TextsConfig.AssetDetailsConfig): String {
        var caption = config.title
        val subtitle = config.subtitle

        if (caption.isBlank()) caption = subtitle
        else if (subtitle.isNotBlank()) caption = resources.getString(
            R.string.bottom_sheet__asset_caption,
            caption,
            subtitle
        )

        return caption
    }

    /**
     * PagePanelSource.EMPTY is used when no panel source was passed.
     */
    private fun getPanelSource(): PagePanelSource =
        arguments?.getParcelable<PagePanelSource>("se.tv4.tv4play.bundle.ARG_KEY_PANEL_SOURCE")
            ?: PagePanelSource.EMPTY

    /**
     * The shared text is a URL built from urlConfig and the option's type and id. The chooser has
     * a null title.
     */
    private fun share(config: ContextMenuConfig.OptionsConfig.ShareOptionConfig) {
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, ShareUrlBuilder(urlConfig).buildShareUrl(config.type, config.id))
        }
        startActivity(Intent.createChooser(shareIntent, null))
    }

    /**
     * The parent receives the id under the RESULT_OPEN_CDP key and the shared content extra, and
     * the sheet closes right away without waiting for the parent.
     */
    private fun openProgramPage(config: ContextMenuConfig.OptionsConfig.OpenCdpOptionConfig) {
        parentFragmentManager.setFragmentResult(
            "RESULT_OPEN_CDP",
            bundleOf("se.tv4.tv4play.extra.CONTENT_RESULT" to config.id)
        )
        dismiss()
    }

    /**
     * The root stays disabled while the request runs. The result is posted and the sheet dismissed
     * only on success; otherwise it stays open with the root still disabled.
     */
    internal fun deleteFromContinueWatching(
        config: ContextMenuConfig.OptionsConfig.DeleteFromCwOptionConfig,
    ) {
        lifecycleScope.launch {
            binding?.root?.isEnabled = false
            if (viewModel.deleteFromContinueWatching(config.assetId)) {
                parentFragmentManager.setFragmentResult(
                    "RESULT_DELETED_FROM_CW",
                    bundleOf("se.tv4.tv4play.extra.CONTENT_RESULT" to config.assetId)
                )
                dismiss()
            }
        }
    }

    /**
     * Follows the same disable, post result and dismiss-on-success flow as
     * deleteFromContinueWatching, under the RESULT_MARKED_AS_SEEN key.
     */
    internal fun markAsSeenInContinueWatching(
        config: ContextMenuConfig.OptionsConfig.MarkAsSeenInCwOptionConfig,
    ) {
        lifecycleScope.launch {
            binding?.root?.isEnabled = false
            // The result carries the asset id returned by the view model, not config.assetId.
            val (success, assetId) = viewModel.markVideoAsSeen(config.assetId)
            if (success) {
                parentFragmentManager.setFragmentResult(
                    "RESULT_MARKED_AS_SEEN",
                    bundleOf("se.tv4.tv4play.extra.CONTENT_RESULT" to assetId)
                )
                dismiss()
            }
        }
    }

    /**
     * When removeFromMyList is true the asset is removed, otherwise it is added. Unlike the other
     * actions, the root is enabled again and the sheet dismissed whether or not the call
     * succeeded; only the result is tied to success.
     */
    private fun toggleInMyList(
        removeFromMyList: Boolean,
        config: ContextMenuConfig.OptionsConfig.ToggleMyListOptionConfig,
    ) {
        lifecycleScope.launch {
            binding?.root?.isEnabled = false
            val success = when (removeFromMyList) {
                false -> viewModel.addFavorite(config.asset)
                true -> viewModel.removeFavorite(config.asset)
            }

            if (success) parentFragmentManager.setFragmentResult(
                if (removeFromMyList) "RESULT_REMOVED_FROM_MY_LIST" else "RESULT_ADDED_TO_MY_LIST",
                bundleOf("se.tv4.tv4play.extra.CONTENT_RESULT" to config.asset.id)
            )

            binding?.root?.isEnabled = true
            dismiss()
        }
    }

    companion object {
        /**
         * The argument keys must match the ones read in onViewCreated and getPanelSource, or the
         * sheet falls back to an early return or an EMPTY panel source.
         */
        fun newInstance(config: ContextMenuConfig, panelSource: PagePanelSource) =
            ContextMenuFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("se.tv4.tv4play.bundle.ARG_KEY_CONFIG", config)
                    putParcelable("se.tv4.tv4play.bundle.ARG_KEY_PANEL_SOURCE", panelSource)
                }
            }
    }
}
