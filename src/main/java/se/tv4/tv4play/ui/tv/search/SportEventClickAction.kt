/*
 * Forwards a click on a sport event in the search results to fragment.onAssetClick, passing the
 * event, its whole result list and the panel metadata. Mode 0 and every other mode make the same
 * call.
 */
package se.tv4.tv4play.ui.tv.search

import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.services.tracking.content.PanelMetaData

class SportEventClickAction(
   private val fragment: SearchFragment,
   private val sportEventItems: List<SportEvent>,
   private val sportEvent: SportEvent,
   private val panelMetaData: PanelMetaData,
   private val mode: Int
): () -> Unit {
   override fun invoke() {
      when(mode) {
         0 -> fragment.onAssetClick(
            sportEventItems,
            sportEvent,
            panelMetaData
         )
         else -> fragment.onAssetClick(
            sportEventItems,
            sportEvent,
            panelMetaData
         )
      }
   }
}
