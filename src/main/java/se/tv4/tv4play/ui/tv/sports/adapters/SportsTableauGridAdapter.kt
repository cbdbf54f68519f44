/*
 * Adapter for the grid inside one sports panel. Every item is shown as a stretched EPG sports
 * card, wrapped in TvSportsTableauAdapter's SportEventViewHolder, so the click and focus callbacks
 * pass straight through to that holder and its card. The view type is still reported for each
 * item, but onCreateViewHolder ignores it.
 */
package se.tv4.tv4play.ui.tv.sports.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.ui.common.sports.model.SportsTableauItem
import se.tv4.tv4play.ui.common.widgets.cards.Tv4EpgSportsCard

class SportsTableauGridAdapter(
    val onSportEventClicked: (SportEvent) -> Unit,
    val onViewFocused: (View) -> Unit,
) : ListAdapter<SportsTableauItem, RecyclerView.ViewHolder>(
    SportsTableauItem.diffCallback,
) {

    override fun getItemViewType(position: Int) =
        getItem(position).type

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The list must hold only event items. Any other item fails this cast with a
        // ClassCastException.
        val sportEventItem = getItem(position) as SportsTableauItem.SportEventItem
        (holder as TvSportsTableauAdapter.SportEventViewHolder).bind(sportEventItem)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        val card = Tv4EpgSportsCard(
            parent.context,
            // The card's layout is the holder's view, so it is not added to the card itself.
            attachToParent = false,
            cardSize = Tv4EpgSportsCard.Tv4EpgSportsCardSize.STRETCH,
            onViewFocused = onViewFocused,
        )
        return TvSportsTableauAdapter.SportEventViewHolder(
            card,
            onSportEventClicked,
            onViewFocused,
        )
    }
}
