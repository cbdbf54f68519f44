/*
 * Adapts a clip panel's two click handlers into one-argument function objects. Each instance is
 * fixed to a panel and a type code, and invoke casts its argument to a Clip and passes it, with
 * the panel's id and title, to either the item-click or the more-click handler held in Actions.
 */
package se.tv4.tv4play.ui.mobile.page.adapter.holders

import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.panel.Panel
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.mobile.contextmenu.clipToContextMenuConfig

class ClipPanelClickAction(private val holder: Actions, private val panel: Panel, private val type: Int) : (Any?) -> Unit {
    /** The panel's asset and context-menu actions, reached as the holder's. */
    class Actions(
        val onItemClick: (assetId: String, panelId: String, panelTitle: String) -> Unit,
        val onItemMoreClick: (config: ContextMenuConfig, panelId: String, panelTitle: String) -> Unit,
    )

    constructor(
        onItemClick: (assetId: String, panelId: String, panelTitle: String) -> Unit,
        onItemMoreClick: (config: ContextMenuConfig, panelId: String, panelTitle: String) -> Unit,
        panel: Panel,
        type: Int,
    ) : this(Actions(onItemClick, onItemMoreClick), panel, type)

    /**
     * Type 0 sends only the clip's id, while any other type builds a context-menu config from the
     * whole clip. A non-Clip argument, including null, fails the cast and throws, whatever the
     * type.
     */
    override fun invoke(clip: Any?) {
        when (type) {
            0 -> {
                holder.onItemClick(
                    (clip as Clip).id,
                    panel.id,
                    panel.title
                )
            }

            else -> {
                holder.onItemMoreClick(
                    clipToContextMenuConfig(clip as Clip),
                    panel.id,
                    panel.title
                )
            }
        }
    }
}
