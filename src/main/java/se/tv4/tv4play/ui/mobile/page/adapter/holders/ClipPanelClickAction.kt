package se.tv4.tv4play.ui.mobile.page.adapter.holders

import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.panel.Panel
import se.tv4.tv4play.ui.mobile.contextmenu.clipToContextMenuConfig

/**
 * Type 0 opens the clip by its asset id. Any other type opens its context menu. Both report the
 * panel id and title.
 */
class ClipPanelClickAction(private val holder: ClipsPanelViewHolder, private val panel: Panel, private val type: Int) : (Any?) -> Unit {
    override fun invoke(clip: Any?) {
        when (type) {
            0 -> {
                holder.onItemClick(
                    (clip as Clip).assetId,
                    panel.id,
                    panel.title
                )
            }

            else -> {
                holder.onItemMoreClick(
                    (clip as Clip).clipToContextMenuConfig(),
                    panel.id,
                    panel.title
                )
            }
        }
    }
}
