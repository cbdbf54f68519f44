/*
 * Shows each SinglePanel of a list as one description card in a RecyclerView, using the
 * CategoryPageAdapter base for list handling. Cards are built in code with a regular image ratio.
 * On bind, each card is filled with the panel's 16:9 image and with labels derived from that
 * panel.
 */
package se.tv4.tv4play.ui.tv.page.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.model.content.panel.SinglePanel
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.common.widgets.cards.TV4BasicDescriptionCard
import se.tv4.tv4play.ui.common.widgets.labels.createSinglePanelLabelParams

class SingleModulePanelAdapter (
    panelId: String,
    panelMetaData: PanelMetaData,
    itemCallback: DiffUtil.ItemCallback<SinglePanel> = Companion.itemCallback
) :
    CategoryPageAdapter<SinglePanel, SingleModulePanelAdapter.SingleModulePanelViewHolder>(panelId, panelMetaData, itemCallback) {

    companion object {
        /**
         * Panels match by id and are rebound when equals reports a change. The constructor lets a
         * caller supply another callback in place of this default.
         */
        val itemCallback = object : DiffUtil.ItemCallback<SinglePanel>() {

            override fun areItemsTheSame(oldItem: SinglePanel, newItem: SinglePanel): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: SinglePanel, newItem: SinglePanel): Boolean {
                return oldItem == newItem
            }
        }
    }

    private var clickListener: ((Int) -> Unit)? = null

    class SingleModulePanelViewHolder(val card: TV4BasicDescriptionCard) :
        RecyclerView.ViewHolder(card.bindingRoot)

    /**
     * Every position uses the same card, so viewType is ignored, and attachToRoot false leaves
     * attaching the view to RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SingleModulePanelViewHolder {
        return SingleModulePanelViewHolder(
            TV4BasicDescriptionCard(
                context = parent.context,
                attachToRoot = false,
                imageRatio = TV4BasicDescriptionCard.TV4BasicDescriptionCardRatio.REGULAR
            )
        )
    }

    override fun bindPanel(callback: (Int) -> Unit) {

    }

    override fun onBindViewHolder(holder: SingleModulePanelViewHolder, position: Int) {

        val module = getItem(position) as SinglePanel
        val labelParams = createSinglePanelLabelParams(module)
        // A panel without a 16:9 image passes a null url to the card.
        holder.card.update(
            module.images.image16x9?.url,
            labelParams = labelParams,
            );
    }
}
