/*
 * Acts as a one-argument callback that a content page fragment builds in two modes. The untyped
 * argument is cast to match the mode, so a value of the wrong type throws ClassCastException.
 */
package se.tv4.tv4play.ui.mobile.page

import se.tv4.tv4play.ui.common.page.models.ContentPageItem
import se.tv4.tv4play.ui.common.page.models.ContentPageState
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show

class ContentPageStateHandler(
  private val fragment: ContentPageFragment,
  private val index: Int
) : (Any?) -> Unit {
  // Index 0 receives page state updates, any other index receives a panel id to load more items for
  override fun invoke(p1: Any?) {
    when (index) {
      0 -> {
        val state = p1 as ContentPageState

        // Branch order matters. An error wins even when items exist, and the loader shows only
        // while nothing has loaded yet. A reload with items already present falls through to the
        // content branch, so the list stays visible. A state that matches none of the branches
        // changes nothing.
        when {
          state.error != null -> {
            // Each branch needs the fragment's view binding to be present.
            val b = fragment.binding!!
            b.pullToRefreshWidget.apply {
              isRefreshing = false
              isEnabled = false
            }
            b.loadingLayout.backgroundView.hide()
            b.errorStateLayout.root.show()
            b.recyclerView.hide()
          }
          state.isLoading && !state.hasItems -> {
            val b = fragment.binding!!
            b.recyclerView.hide()
            b.loadingLayout.backgroundView.show()
          }
          state.hasItems -> {
            val b = fragment.binding!!
            b.pullToRefreshWidget.apply {
              isRefreshing = false
              isEnabled = true
            }
            b.errorStateLayout.root.hide()
            b.loadingLayout.backgroundView.hide()
            b.recyclerView.show()

            fragment.toolbarViewModel.setToolbarType(state.toolbarType)

            if (state.title.isNotBlank()) {
              fragment.toolbarViewModel.setTitle(state.title)
            }

            val color = state.backgroundColor ?: fragment.colorViewModel.initialColor
            val currentEvent = fragment.colorViewModel.colorEvent.value

            // A color is posted only when none has been posted yet or the first color differs, so
            // repeated states with the same color post nothing.
            if (currentEvent == null || currentEvent.firstColor != color) {
              fragment.colorViewModel.postColor(color)
            }

            // Items without content are dropped before the list reaches the adapter.
            @Suppress("UNCHECKED_CAST")
            fragment.contentsAdapter.submitList((state.items as List<ContentPageItem>).filter { it.hasContent() })
          }
        }
      }
      else -> {
        val panelId = p1 as String
        fragment.viewModel.fetchMorePanelItems(panelId)
      }
    }
  }
}
