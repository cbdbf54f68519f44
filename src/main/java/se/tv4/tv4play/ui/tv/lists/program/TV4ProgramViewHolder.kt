/*
 * Binds a program item to its description card and keeps the impression data for that binding.
 * Each bind sets up the card's click, long-click and focus callbacks, then fills the card
 * according to whether the program is a movie or a series. The asset metadata is built from the
 * panel metadata during bind, and getImpressions later reads it to report panel and asset
 * impressions.
 */
package se.tv4.tv4play.ui.tv.lists.program

import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.model.content.movie.Movie
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.content.createAssetMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.widgets.cards.TV4BasicDescriptionCard
import se.tv4.tv4play.ui.common.widgets.labels.bindMovie
import se.tv4.tv4play.ui.common.widgets.labels.bindSeries
import se.tv4.tv4play.ui.tv.lists.program.model.TV4ProgramListItem

/**
 * This class is a ViewHolder for program items.
 * It binds a TV4ProgramListItem to its description card.
 *
 * @param card TV4BasicDescriptionCard object
 * @param onItemFocus Callback function that informs which item has focus
 */
class TV4ProgramViewHolder(
    private val card: TV4BasicDescriptionCard,
    internal val onItemFocus: ((Int) -> Unit)?,
) : RecyclerView.ViewHolder(
    card.bindingRoot,
),
    ImpressionProvider {

    /**
     * Stays null whenever bind gets no panel metadata, and in that case getImpressions returns an
     * empty list.
     */
    private var assetMetaData: AssetMetaData? = null

    fun bind(item: TV4ProgramListItem, panelMetaData: PanelMetaData?) {
        assetMetaData = panelMetaData?.let { it.createAssetMetaData(item.program, null) }
        card.let {
            // The lambdas call the item's callbacks at click time, and a null callback makes the
            // click do nothing.
            it.onCardClicked = { item.onClick?.invoke() }
            it.onCardLongClicked = { item.onLongClick?.invoke() }
            it.onCardFocusChange = { hasFocus ->
                if (hasFocus) {
                    // The position is read when focus arrives, not when bind runs, so it stays
                    // correct after items shift. A holder that is no longer bound reports
                    // RecyclerView.NO_POSITION, which is -1.
                    onItemFocus?.invoke(bindingAdapterPosition)
                }
            }

            when (val program = item.program) {
                is Movie -> {
                    // The movie binding gets a supplier of the current time, so the time is
                    // fetched when the binding asks for it.
                    it.bindMovie(program) { System.currentTimeMillis() }
                }

                is Series -> {
                    it.bindSeries(program)
                }
            }
        }
    }

    /**
     * The panel impression comes first, then the asset impression. Any entry that is null is
     * dropped.
     */
    override fun getImpressions(): List<ImpressionEvent> = listOfNotNull(
        assetMetaData?.panelMetaData?.toImpressionEvent(),
        assetMetaData?.toImpressionEvent(),
    )
}
