package se.tv4.tv4play.ui.tv.allprograms

import android.view.FocusFinder
import android.view.View
import androidx.fragment.app.findFragment
import se.tv4.tv4play.domain.model.content.page.AlphabeticalProgramsPage
import se.tv4.tv4play.domain.model.content.panel.ProgramGridPanel
import se.tv4.tv4play.ui.mobile.player.endscreen.EndScreenClickAction
import se.tv4.tv4play.ui.mobile.search.clips.ClickActionLambda
import se.tv4.tv4play.ui.tv.lists.multiple.TV4MultipleListView
import se.tv4.tv4play.ui.tv.lists.multiple.model.TV4MultipleListItem
import se.tv4.tv4play.ui.tv.lists.program.model.TV4ProgramListItem
import se.tv4.tv4play.ui.tv.navigation.FocusSearchDirection
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel
import se.tv4.tv4playtab.databinding.FragmentTvAllProgramsBinding

/**
 * Shows the program grid panels of [pages] in this list, one grid row per panel (panels of other
 * types are dropped, so a row index counts grid panels only), followed by the load-more entry
 * while the server has a next page. A click on a program tracks it and opens its page; a long
 * press opens its context menu. Focus moves to [startingRow]/[startingColumn] when a row is given;
 * a null row leaves focus where it is. Focusing a program near the end of the loaded ones loads
 * the next page.
 */
internal fun TV4MultipleListView.setPanels(
    pages: List<AlphabeticalProgramsPage>,
    startingRow: Int?,
    startingColumn: Int?,
) {
    val fragment = findFragment<AllProgramsFragment>()
    val panels = pages.flatMap { it.content.panels.filterIsInstance<ProgramGridPanel>() }
    val items = panels.mapIndexed { panelIndex, panel ->
        TV4MultipleListItem.TV4MultipleListProgramsGridItem(
            id = panel.id,
            title = panel.title,
            items = panel.items.map { program ->
                TV4ProgramListItem(
                    panel.id,
                    program,
                    program.images.main16x9.url,
                    EndScreenClickAction(fragment, panel, program, panelIndex, 1),
                    ClickActionLambda(3, fragment, panel, program),
                )
            },
        )
    }
    val displayItems =
        if (pages.any { it.content.pagination.hasNextPage }) {
            items + TV4MultipleListItem.TV4MultipleListLoadMoreItem.loadMore
        } else {
            items
        }
    // The screen's own focus listener is kept; paging is added to it once.
    if (onItemFocus !is PagingFocus) {
        onItemFocus = PagingFocus(onItemFocus, fragment.allProgramsViewModel)
    }
    setItems(displayItems, startingRow != null)
    if (startingRow != null) {
        post { requestFocusAt(startingRow, startingColumn) }
    }
}

/** Item focus that also asks the view model for the next page (row = grid panel, column = item). */
private class PagingFocus(
    private val focus: ((TV4MultipleListItem, Int, Int) -> Unit)?,
    private val viewModel: AllProgramsViewModel,
) : (TV4MultipleListItem, Int, Int) -> Unit {
    override fun invoke(item: TV4MultipleListItem, row: Int, column: Int) {
        focus?.invoke(item, row, column)
        viewModel.fetchMoreProgramsIfApplicable(row, column)
    }
}

/**
 * The view focus goes to from this view of the all-programs list in [direction]: the nearest
 * focusable view of the list that way. When the list has none, moving left goes to the hub's
 * menu and moving up to its message banner (the hub handles the posted search), and null is
 * returned.
 */
internal fun View.findNearestValidFocusForDirection(
    direction: Int,
    binding: FragmentTvAllProgramsBinding,
    fragment: AllProgramsFragment,
): View? {
    FocusFinder.getInstance().findNextFocus(binding.allProgramsList, this, direction)?.let { return it }
    if (direction == View.FOCUS_LEFT || direction == View.FOCUS_UP) {
        fragment.tvHubViewModel.postFocusSearch(
            TvHubViewModel.FocusSearchEvent(
                fragment.tag ?: "NO TAG PROVIDED",
                FocusSearchDirection.fromFocusSearchCode(direction),
            ),
        )
    }
    return null
}
