package se.tv4.tv4play.ui.mobile.sports.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.ui.common.sports.model.SportsTableauItem
import se.tv4.tv4play.ui.common.widgets.cards.Tv4EpgSportsCard

/**
 * The horizontal row of event cards inside one panel of the sports tableau; a tapped card reports
 * its event to [onSportEventClicked].
 */
class SportsTableauPanelAdapter(
    private val onSportEventClicked: (Any) -> Unit
) : ListAdapter<SportsTableauItem, RecyclerView.ViewHolder>(SportsTableauItem.diffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        SportsTableauAdapter.SportEventViewHolder(
            Tv4EpgSportsCard(parent.context, attachToParent = false, cardSize = Tv4EpgSportsCard.Tv4EpgSportsCardSize.STANDARD),
            onSportEventClicked
        )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SportsTableauAdapter.SportEventViewHolder).bind(getItem(position) as SportsTableauItem.SportEventItem)
    }
}
