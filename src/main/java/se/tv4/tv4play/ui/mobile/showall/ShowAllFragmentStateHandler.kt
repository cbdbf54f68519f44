/*
 * Reacts to events from the show-all screen. The type fixed at construction picks one of four
 * actions: open an item's detail page, launch its player, show its context menu, or render a view
 * model UiState. On success, rendering turns the loaded paginated panel into adapter rows with
 * per-panel tracking metadata and an optional trailing load-more row. On failure it replaces the
 * fragment's error dialog. All actions work through the fragment's viewModel, adapter, alertDialog
 * and fragment managers.
 */
package se.tv4.tv4play.ui.mobile.showall

import androidx.appcompat.app.AlertDialog
import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel
import se.tv4.tv4play.domain.model.content.panel.EpisodesPanel
import se.tv4.tv4play.domain.model.content.panel.MediaPanel
import se.tv4.tv4play.domain.model.content.panel.PaginatedPanel
import se.tv4.tv4play.domain.model.content.panel.SportEventsPanel
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.content.createAssetMetaData
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4play.ui.mobile.contextmenu.ContextMenuFragment

/**
 * invoke casts its argument according to type, so a mismatched argument throws ClassCastException.
 */
class ShowAllFragmentStateHandler(
    private val fragment: ShowAllFragment,
    private val type: Int,
): Function1<Any, Unit> {

    override fun invoke(o: Any) {
        when (type) {
            0 -> CdpLauncher.launch(fragment.requireContext(), (o as ShowAllAdapter.ShowAllItem).openId)
            // The player gets a copy of the view model's panelSource with path replaced by
            // showAllPath, and the view model's own panelSource is left unchanged.
            1 -> fragment.playerLauncher.launch(
                fragment.requireContext(),
                (o as ShowAllAdapter.ShowAllItem).openId,
                pagePanelSource = fragment.viewModel.panelSource.copy(
                    path = fragment.viewModel.showAllPath
                )
            )
            2 -> {
                // The !! throws NullPointerException for an item without a context menu config.
                // The menu gets the same re-pathed panel source as the player launch.
                ContextMenuFragment
                .newInstance(
                    (o as ShowAllAdapter.ShowAllItem).contextMenuConfig!!,
                    fragment.viewModel.panelSource.copy(
                        path = fragment.viewModel.showAllPath,
                    )
                )
                .apply {
                    // The menu is shown only when this instance is not yet added, and it is tagged
                    // with the class's simple name in the parent fragment manager.
                    if (!this.isAdded) {
                        this.show(
                            fragment.parentFragmentManager,
                            ContextMenuFragment::class.simpleName
                        )
                    }
                }
            }
            else -> {
                // Every type other than 0, 1 and 2 expects a UiState. Loading does nothing, so the
                // current list stays on screen.
                val uiState = o as ShowAllViewModel.UiState

                when (uiState.request) {
                    is RequestState.Success -> {
                        // The cast assumes successful data is a PaginatedPanel. Panel kinds not
                        // matched below produce an empty list, but a load-more row can still be
                        // appended.
                        val paginatedPanel = (uiState.request.data as PaginatedPanel)
                        // Each matched branch assigns this before mapping. Because it is a var
                        // captured by the map lambdas, it cannot be smart-cast there, which is why
                        // the calls use ?.
                        var trackingMetaData: PanelMetaData? = null

                        val items = when (paginatedPanel) {
                            is ClipsPanel -> {
                                // Every branch builds the same metadata from the show-all path and
                                // the panel's id and title, with panelRowIndex fixed at -1. Each
                                // row then derives its own asset metadata from it with a null
                                // second argument.
                                trackingMetaData = PanelMetaData(
                                    pageName = fragment.viewModel.showAllPath,
                                    panelId = paginatedPanel.id,
                                    panelTitle = paginatedPanel.title,
                                    panelRowIndex = -1,
                                )
                                paginatedPanel.content.items.map { clip ->
                                    ShowAllAdapter.ShowAllItem.ClipItem(
                                        clip,
                                        trackingMetaData?.createAssetMetaData(
                                            clip,
                                            null,
                                        )
                                    )
                                }
                            }
                            is EpisodesPanel -> {
                                trackingMetaData = PanelMetaData(
                                    pageName = fragment.viewModel.showAllPath,
                                    panelId = paginatedPanel.id,
                                    panelTitle = paginatedPanel.title,
                                    panelRowIndex = -1,
                                )
                                paginatedPanel.content.items.map { episode ->
                                    ShowAllAdapter.ShowAllItem.EpisodeItem(
                                        episode,
                                        trackingMetaData?.createAssetMetaData(
                                            episode,
                                            null,
                                        )
                                    )
                                }
                            }
                            is MediaPanel -> {
                                trackingMetaData = PanelMetaData(
                                    pageName = fragment.viewModel.showAllPath,
                                    panelId = paginatedPanel.id,
                                    panelTitle = paginatedPanel.title,
                                    panelRowIndex = -1,
                                )
                                // mapNotNull drops media items that are neither Movie nor Series.
                                // For example, a panel with two movies and one other item yields
                                // two rows.
                                paginatedPanel.content.items.mapNotNull {
                                    when (it) {
                                        is Movie -> ShowAllAdapter.ShowAllItem.MovieItem(
                                            it,
                                            trackingMetaData?.createAssetMetaData(
                                                it,
                                                null,
                                            )
                                        )
                                        is Series -> ShowAllAdapter.ShowAllItem.SeriesItem(
                                            it,
                                            trackingMetaData?.createAssetMetaData(
                                                it,
                                                null,
                                            )
                                        )
                                        else -> null
                                    }
                                }
                            }
                            is SportEventsPanel -> {
                                trackingMetaData = PanelMetaData(
                                    pageName = fragment.viewModel.showAllPath,
                                    panelId = paginatedPanel.id,
                                    panelTitle = paginatedPanel.title,
                                    panelRowIndex = -1,
                                )
                                paginatedPanel.content.items.map { sportEvent ->
                                    ShowAllAdapter.ShowAllItem.SportEventItem(
                                        sportEvent,
                                        trackingMetaData?.createAssetMetaData(
                                            sportEvent,
                                            null,
                                        )
                                    )
                                }
                            }
                            else -> emptyList<ShowAllAdapter.ShowAllItem>()
                        }

                        // The mapped list is copied to a mutable list so the load-more row can be
                        // appended to it.
                        val mutableItems = items.toMutableList()

                        // For example, 20 loaded items with hasNextPage true submit 21 entries.
                        // The last entry is a LoadMoreItem built with ITEM_TYPE_LOAD_MORE's id.
                        if (paginatedPanel.toPaginated().pagination.hasNextPage) {
                            mutableItems.add(
                                ShowAllAdapter.ShowAllItem.LoadMoreItem(
                                    ShowAllAdapter.ShowAllItemType.ITEM_TYPE_LOAD_MORE.id,
                                ),
                            )
                        }

                        // The whole list is submitted on each success, replacing whatever the
                        // adapter showed before.
                        fragment.adapter.submitList(mutableItems)
                    }

                    is RequestState.Failure -> {
                        // The previous dialog is dismissed before a new one is built, so repeated
                        // failures do not leave several dialogs open.
                        fragment.alertDialog?.dismiss()
                        fragment.alertDialog =
                            AlertDialog.Builder(fragment.requireContext()).apply {
                                // Retry uses listener type 0 and cancel uses type 1. The message
                                // always uses the clip loading-failure string, whatever the panel
                                // kind.
                                setMessage(R.string.error_message__loading_failure__clip)
                            }.setPositiveButton(
                                R.string.general__retry,
                                ShowAllRetryDialogListener(fragment, 0),
                            )?.setNegativeButton(
                                R.string.general__cancel,
                                ShowAllRetryDialogListener(fragment, 1),
                            )?.create()
                        // Only the newest dialog is stored in fragment.alertDialog, so the next
                        // failure can dismiss it.
                        fragment.alertDialog?.show()
                    }
                    is RequestState.Loading -> {}
                }
            }
        }
    }
}
