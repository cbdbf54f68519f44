/*
 * These observers turn view model output into list UI. The state observer maps the page request to
 * the refresh control, an error dialog with retry, or a new adapter list. That list holds one row
 * per clips panel, plus a load-more cell when more pages exist. The other two observers ask the
 * use case for more panel items and move the selection to whichever clip is playing.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer.list

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import fi.welnevik.R
import kotlin.Unit
import se.tv4.tv4play.domain.model.content.page.PageWithPanels
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.common.player.model.ContentState
import se.tv4.tv4play.ui.mobile.clips.ClipsRetryListener
import se.tv4.tv4play.ui.mobile.clips.adapters.ClipsPageItem
import timber.log.Timber

/**
 * Observer for ViewModel responses in Clip list view
 * */
class ClipListStateObserver(private val fragment: ClipListFragment) : Function1<ClipListViewModel.ClipListState, Unit> {
    override fun invoke(viewState: ClipListViewModel.ClipListState) {
        // pageRequest is nullable. Null and any state not matched below reach the empty else
        // branch, which leaves the UI untouched.
        when (val state = viewState.pageRequest) {
            is RequestState.Loading -> {
                fragment.binding!!.clipsContentRefreshLayout.apply {
                    isRefreshing = true
                    // Pull-to-refresh is disabled while loading, so the user cannot start a second
                    // load over the first.
                    isEnabled = false
                }
            }
            is RequestState.Failure -> {
                val throwable = state.error
                fragment.binding!!.clipsContentRefreshLayout.apply {
                    isRefreshing = false
                    // Pull-to-refresh stays disabled after a failure, so the dialog's retry button
                    // is the only way to reload from here.
                    isEnabled = false
                }
                Timber.d(throwable, "Failed to load panels for page")

                AlertDialog.Builder(fragment.requireActivity())
                    .apply {
                        setTitle(R.string.app_name)
                        setMessage(R.string.error_message__unknown_error)
                        create()
                    }
                    .setPositiveButton(R.string.general__retry, ClipsRetryListener(1, fragment))
                    .show()
                    .getButton(DialogInterface.BUTTON_POSITIVE)
                    .requestFocus()
            }
            is RequestState.Success -> {
                fragment.binding!!.clipsContentRefreshLayout.apply {
                    isRefreshing = false
                    isEnabled = true
                }
                val clipListAdapter = fragment.clipListAdapter
                // If data is missing or is not a PageWithPanels, page is null and an empty list is
                // submitted, which clears the rows.
                val page = state.data as? PageWithPanels
                val clipsPanels: List<ClipsPanel> = page?.content?.panels?.filterIsInstance<ClipsPanel>() ?: emptyList()

                clipListAdapter.submitList(mutableListOf<ClipsPageItem>().apply {
                    // Panels that are not ClipsPanel are dropped. Every row gets the same
                    // selectedClipId.
                    addAll(clipsPanels.map { ClipsPageItem(ClipsPageItem.ItemType.CLIPS_PANEL, ClipsPageItem.PanelItemData(it, viewState.selectedClipId)) })
                    val pageMeta = page?.content?.pagination
                    // A null pagination or hasNextPage of false adds no load-more cell.
                    if (pageMeta?.hasNextPage == true) {
                        add(ClipsPageItem(ClipsPageItem.ItemType.LOAD_MORE_CELL, Unit))
                    }
                })

            }
            else -> {}
        }
    }
}

class LoadPanelObserver(private val fragment: ClipListFragment) : Function1<String, Unit> {
    override fun invoke(panelId: String) {
        fragment.clipListViewModel.pageUseCase.loadMoreItems(panelId)
    }
}

class LoadClipDataObserver(private val fragment: ClipListFragment) : Function1<ContentState, Unit> {
    override fun invoke(contentState: ContentState) {
        if (contentState is ContentState.Playable) {
            // The id comes from playableAsset when present, otherwise from the video's assetId.
            // Content states other than Playable leave the selection unchanged.
            fragment.clipListViewModel.selectedClipState.value = contentState.playableAsset?.id ?: contentState.videoPlayback.video.assetId
        }
    }
}
