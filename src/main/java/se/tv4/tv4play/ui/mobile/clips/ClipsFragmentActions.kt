/*
 * Turns each emitted clips page state into fragment UI and forwards user clicks to the fragment's
 * ClipsPageViewModel. onChanged drives the loading overlay, the pull-to-refresh widget, an error
 * dialog and the adapter list, and it updates the fragment's pageId, calling bindPage only when
 * that path changes. The click handlers and onChanged share state through the fragment: its
 * clipsPageViewModel, its pageId and its binding.
 */
package se.tv4.tv4play.ui.mobile.clips

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import fi.welnevik.R
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.domain.model.content.page.PageWithPanels
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.mobile.clips.adapters.ClipsPageItem
import se.tv4.tv4play.ui.mobile.showall.ShowAllActivity

class ClipsFragmentActions(
    private val fragment: ClipsFragment
) : Observer<ClipsPageViewModel.ClipsPageState> {
    fun onPageClicked(page: Page) {
        fragment.clipsPageViewModel.selectPage(page)
    }

    fun onShowAllClicked(panelId: String) {
        with(fragment) {
            // The selected page comes from the latest combined state and may be null. In that case
            // the page id and title fall back to empty strings, and so does the fragment's pageId.
            val page = clipsPageViewModel.combinedState.value?.selectedPage
            ShowAllActivity.start(
                requireContext(),
                PagePanelSource(panelId, page?.id ?: "", page?.title ?: "", pageId ?: "", null)
            )
        }
    }

    fun onLoadMoreClicked(panelId: String) {
        val viewModel = fragment.clipsPageViewModel
        // The flag is cleared before loading so that the combined state emitted for the load-more
        // result carries false.
        viewModel.isNewPagesRequest = false
        viewModel.pageUseCase.loadMoreItems(panelId)
    }

    override fun onChanged(state: ClipsPageViewModel.ClipsPageState) = with(fragment) {
        // The overlay stays up while either the page list or the selected page is still loading.
        binding!!.loadingView.backgroundView.setVisible(state.pagesRequest is RequestState.Loading || state.selectedPageRequest is RequestState.Loading)

        // After a failure the refresh gesture is disabled, which leaves the dialog below as the
        // only way to retry.
        if (state.selectedPageRequest is RequestState.Failure) {
            binding!!.pullToRefreshWidget.isRefreshing = false
            binding!!.pullToRefreshWidget.isEnabled = false
        }
        if (state.selectedPageRequest is RequestState.Success<*>) {
            binding!!.pullToRefreshWidget.isRefreshing = false
            binding!!.pullToRefreshWidget.isEnabled = true
        }

        // A new dialog is built on every emitted state in which either request has failed.
        if (state.pagesRequest is RequestState.Failure || state.selectedPageRequest is RequestState.Failure) {
            val errorAlert = AlertDialog.Builder(requireActivity())
            errorAlert.setTitle(R.string.app_name)
                .setMessage(R.string.error_message__unknown_error)
            errorAlert.create()
            errorAlert.setPositiveButton(
                R.string.general__retry,
                ClipsRetryListener(0, fragment)
            ).show()
        }
        // The list is only rebuilt once the page list has loaded. It always starts with one PAGES
        // row holding the pages and the selected id, or an empty id if nothing is selected. Panel
        // rows follow only when the selected page has also loaded successfully.
        if (state.pagesRequest is RequestState.Success<*>) {
            pageAdapter.submitList(
                listOf(
                    ClipsPageItem(
                        ClipsPageItem.ItemType.PAGES,
                        ClipsPageItem.PagesItemData(
                            state.pagesRequest.data as List<Page>? ?: emptyList(),
                            state.selectedPage?.id ?: ""
                        )
                    )
                ) +
                        (state.selectedPageRequest as? RequestState.Success<*>)?.data?.let { data ->
                            val pageWithPanels = data as PageWithPanels
                            // Panels that are not ClipsPanel are dropped, and null panels give no
                            // rows.
                            val clipPanels =
                                pageWithPanels.content.panels?.filterIsInstance<ClipsPanel>()
                                    ?: emptyList()
                            mutableListOf<ClipsPageItem>().apply {
                                addAll(clipPanels.map {
                                    ClipsPageItem(
                                        ClipsPageItem.ItemType.CLIPS_PANEL,
                                        ClipsPageItem.PanelItemData(it, null)
                                    )
                                })

                                // A null pagination or a false hasNextPage adds no load-more cell.
                                if (pageWithPanels.content.pagination?.hasNextPage == true) {
                                    add(ClipsPageItem(ClipsPageItem.ItemType.LOAD_MORE_CELL, Unit))
                                }
                            }
                        }.orEmpty()
            )
        }
        // The title is lowercased, and each run of ASCII non-alphanumeric characters becomes one
        // dash. For example, "Sport & News" gives "/clips?section=sport-news".
        if (state.selectedPage != null) {
            // Section path built from the selected page's title
            state.selectedPage.title.run {
                lowercase()
                    .replace("""[^\p{Alnum}]+""".toRegex(), "-")
                    .let { section -> "/clips?section=$section" }
            }.let { newPageId ->
                if (pageId != newPageId) {
                    pageId = newPageId
                    bindPage()
                }
            }
        }
    }
}
