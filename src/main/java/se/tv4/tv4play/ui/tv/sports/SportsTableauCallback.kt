/*
 * Acts as a single callback whose behaviour is fixed by kind. Kind 0 takes a Date and asks the
 * fragment's view model to fetch the tableau for that date. Any other kind takes a RequestState
 * and shows it through the fragment's progress bar and grid adapter. On success the events are
 * split into shown and hidden items, and the hidden earlier items are spliced back in while the
 * adapter is expanded.
 */
package se.tv4.tv4play.ui.tv.sports

import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.common.sports.model.buildStateWithFilter
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.tv.sports.adapters.TvSportsTableauAdapter
import java.util.Date

class SportsTableauCallback(
    private val fragment: SportsTableauFragment,
    private val kind: Int
) : (Any?) -> Unit {
    override fun invoke(param: Any?) {
        when(kind) {
            0 -> {
                val date = param as Date
                fragment.sportsViewModel.fetchSportsTableauForDate(date)
            }
            else -> {
                when (val state = param as RequestState<*>) {
                    is RequestState.Success<*> -> {
                        fragment.binding!!.progressBar.background.setVisible(false)
                        val sportAdapter = fragment.binding!!.tableauGridView.adapter as TvSportsTableauAdapter
                        val militarySportsItemsState = (state.data as List<SportEvent>).buildStateWithFilter(true)
                        // The earlier items and their insertion index are kept on the adapter so
                        // the expanded branch below can reuse them.
                        sportAdapter.earlierItems = militarySportsItemsState.hiddenItems
                        sportAdapter.selectedPosition = militarySportsItemsState.hiddenItemsIndex

                        val showItems = militarySportsItemsState.showItems
                        // Example: with five shown items, three earlier items and a
                        // selectedPosition of 2, the new list holds eight items, with the earlier
                        // ones at indexes 2 to 4. Copying into a new ArrayList leaves showItems
                        // unchanged.
                        if (sportAdapter.expanded && sportAdapter.earlierItems.isNotEmpty()) {
                            val newItems = ArrayList(showItems)
                            newItems.addAll(sportAdapter.selectedPosition, sportAdapter.earlierItems)
                            sportAdapter.submitList(newItems)
                        } else {
                            sportAdapter.submitList(showItems)
                        }
                    }

                    is RequestState.Failure<*> -> {
                        fragment.binding!!.progressBar.background.setVisible(false)
                    }

                    is RequestState.Loading<*> -> {
                        fragment.binding!!.progressBar.background.setVisible(true)
                    }
                }
            }
        }
    }
}
