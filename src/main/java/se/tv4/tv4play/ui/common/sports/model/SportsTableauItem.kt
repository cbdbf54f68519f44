/*
 * Defines the row kinds of the sports tableau list, each tagged with an integer view type, and a
 * DiffUtil callback comparing old and new rows. Rows match by equality, so singleton rows match
 * only themselves and data-class rows match on all their fields; contents are then compared per
 * view type.
 */
package se.tv4.tv4play.ui.common.sports.model

import androidx.recyclerview.widget.DiffUtil
import se.tv4.tv4play.domain.model.content.sport.SportEvent

sealed class SportsTableauItem(
    val type: Int
) {
    object EmptyItem : SportsTableauItem(ITEM_TYPE_EMPTY)
    object LiveDividerItem : SportsTableauItem(ITEM_TYPE_LIVE_DIVIDER)
    object ExpandButtonItem : SportsTableauItem(ITEM_TYPE_EXPAND_BUTTON)
    class EndDividerItem private constructor() : SportsTableauItem(ITEM_TYPE_EMPTY)
    data class HourDividerItem(val hourLabel: String, val isPastHour: Boolean) :
        SportsTableauItem(ITEM_TYPE_HOUR_DIVIDER)

    data class SportEventItem(val sportEvent: SportEvent) : SportsTableauItem(ITEM_TYPE_SPORT_EVENT)
    data class SportPanelItem(val sportEvents: List<SportEvent>) : SportsTableauItem(ITEM_TYPE_SPORT_PANEL)
    object DatesFilterItem : SportsTableauItem(ITEM_TYPE_DATES_FILTER)

    companion object {
        const val ITEM_TYPE_EMPTY = 0
        const val ITEM_TYPE_LIVE_DIVIDER = 1
        const val ITEM_TYPE_EXPAND_BUTTON = 3
        const val ITEM_TYPE_HOUR_DIVIDER = 4
        const val ITEM_TYPE_SPORT_EVENT = 5
        const val ITEM_TYPE_SPORT_PANEL = 6
        const val ITEM_TYPE_DATES_FILTER = 7

        val diffCallback = object : DiffUtil.ItemCallback<SportsTableauItem>() {
            override fun areItemsTheSame(oldItem: SportsTableauItem, newItem: SportsTableauItem): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(oldItem: SportsTableauItem, newItem: SportsTableauItem): Boolean {
                // Rows of different view types never count as the same content.
                if (oldItem.type != newItem.type) return false

                return when (oldItem.type) {
                    // These rows carry no data, so there is nothing that can change.
                    ITEM_TYPE_EMPTY,
                    ITEM_TYPE_LIVE_DIVIDER,
                    2,
                    ITEM_TYPE_EXPAND_BUTTON,
                    ITEM_TYPE_DATES_FILTER -> true
                    // Only the label is compared; a change in isPastHour alone counts as the same
                    // content.
                    ITEM_TYPE_HOUR_DIVIDER -> (oldItem as HourDividerItem).hourLabel == (newItem as HourDividerItem).hourLabel
                    // Event rows count as unchanged when their event ids match, even if other
                    // event fields differ.
                    ITEM_TYPE_SPORT_EVENT -> (oldItem as SportEventItem).sportEvent.id == (newItem as SportEventItem).sportEvent.id
                    // Panels compare their whole event lists element by element.
                    ITEM_TYPE_SPORT_PANEL -> (oldItem as SportPanelItem).sportEvents == (newItem as SportPanelItem).sportEvents
                    else -> error("Unknown item type: ${oldItem.type}")
                }
            }
        }
    }
}
