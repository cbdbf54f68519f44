/*
 * Handles taps and focus on sport event tiles. Kind 0 passes the event to onClicked. Any other
 * kind reads the argument as a Boolean focus flag and, on gaining focus, reports the tile position
 * and then the event.
 */
package se.tv4.tv4play.ui.tv.page.adapters

import se.tv4.tv4play.domain.model.content.sport.SportEvent

class SportEventAction(
    val holder: SportEventsPanelAdapter.SportEventViewHolder,
    val sportEvent: SportEvent,
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(param: Any?) {
        val holder = holder
        val sportEvent = sportEvent
        when (kind) {
            0 -> {
                holder.onClicked.invoke(sportEvent)
            }
            else -> {
                val hasFocus = param as Boolean
                if (hasFocus) {
                    holder.onViewHolderFocused(holder.bindingAdapterPosition)
                    holder.onSportEventFocused(sportEvent)
                }
            }
        }
    }
}
