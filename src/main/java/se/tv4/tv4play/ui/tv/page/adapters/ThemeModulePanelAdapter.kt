/*
 * Shows theme panels in a category page row as basic description cards, one view type for all
 * items. Each bind fills its card with the panel's 16:9 image url and labels built from the panel.
 * bindPanel ignores the focus callback, so holders here report no focus to the page.
 */
package se.tv4.tv4play.ui.tv.page.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.model.content.panel.ThemePanel
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.common.widgets.cards.TV4BasicDescriptionCard
import se.tv4.tv4play.ui.common.widgets.labels.createThemePanelLabelParams

class ThemeModulePanelAdapter(
    panelId: String,
    panelMetaData: PanelMetaData,
    itemCallback: DiffUtil.ItemCallback<ThemePanel> = diffCallback
) : CategoryPageAdapter<ThemePanel, ThemeModulePanelAdapter.ThemeModulePanelViewHolder>(
    panelId,
    panelMetaData,
    itemCallback
) {
    var itemClickListener: ((ThemePanel) -> Unit)? = null

    override fun onBindViewHolder(holder: ThemeModulePanelViewHolder, position: Int) {
        val item = getItem(position)
        holder.card.update(
            imageUrl = item.images.image16x9?.url,
            labelParams = createThemePanelLabelParams(item)
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThemeModulePanelViewHolder {
        return ThemeModulePanelViewHolder(
            card = TV4BasicDescriptionCard(
                context = parent.context,
                attachToRoot = false,
                imageRatio = TV4BasicDescriptionCard.TV4BasicDescriptionCardRatio.REGULAR,
            ),
        )
    }

    override fun bindPanel(onViewHolderFocused: (Int) -> Unit) {
        /* no-op */
    }

    class ThemeModulePanelViewHolder(
        val card: TV4BasicDescriptionCard
    ) : RecyclerView.ViewHolder(card.bindingRoot)

    companion object {
        private val diffCallback = object : DiffUtil.ItemCallback<ThemePanel>() {
            override fun areContentsTheSame(
                oldItem: ThemePanel,
                newItem: ThemePanel
            ): Boolean {
                return oldItem == newItem
            }

            override fun areItemsTheSame(
                oldItem: ThemePanel,
                newItem: ThemePanel
            ): Boolean {
                // Identity is the panel id, while areContentsTheSame uses full equality, so a
                // panel that keeps its id but changes fields is rebound in place rather than
                // replaced.
                return oldItem.id == newItem.id
            }
        }
    }
}
