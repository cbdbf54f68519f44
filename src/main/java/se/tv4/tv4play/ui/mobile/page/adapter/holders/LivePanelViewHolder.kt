package se.tv4.tv4play.ui.mobile.page.adapter.holders

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.api.storage.PlayerSettingsStore
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.ui.common.player.CardPlayer
import se.tv4.tv4play.ui.mobile.page.ContentPageStateHandler
import se.tv4.tv4playtab.databinding.CellContentPageLivePanelBinding

/**
 * Holds a live panel row; the adapter sets the panel up on its [LivePanelRecycler][se.tv4.tv4play.ui.mobile.live.views.LivePanelRecycler]
 * with the card player and callbacks kept here, and the page starts or stops its player as the
 * row scrolls in and out of view.
 */
class LivePanelViewHolder(
    itemView: View,
    val onAssetClick: (assetId: String, scope: String, filter: Any?) -> Unit,
    val playerSettingsStore: PlayerSettingsStore,
    val cardPlayer: CardPlayer,
    val lifecycle: Lifecycle,
    val itemClickHandler: ContentPageStateHandler,
    val trackingManager: TrackingManager,
    val impressionCache: ImpressionCache,
) : RecyclerView.ViewHolder(itemView) {

    val binding: CellContentPageLivePanelBinding = CellContentPageLivePanelBinding.bind(itemView)

    var panelMeta: PanelMetaData? = null
}
