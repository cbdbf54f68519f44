/*
 * Handles taps on a theme panel according to the type of its link asset. Programs, playables and
 * pages each track a click and then call the matching holder callback; anything else falls back to
 * the panel's link URLs. ThemePanelTrackingClickListener wraps a ThemePanelClickListener and
 * tracks its own event first, so one tap through the wrapper can report twice.
 */
package se.tv4.tv4play.ui.mobile.page.adapter.holders

import android.view.View
import tracking.ClickEventTracker
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.domain.model.content.panel.ThemePanel
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.ui.mobile.page.createPanelAssetMetaData

class ThemePanelClickListener(private val panel: ThemePanel,
                              private val holder: ThemePanelViewHolder
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (val asset = panel.linkAsset) {
            is ProgramAsset -> {
                holder.metaData?.let {
                    // Program and playable links track metadata built from the panel, while pages
                    // below track the holder's metadata unchanged.
                    it.createPanelAssetMetaData(panel)?.let { assetMetaData ->
                        val event = assetMetaData.toClickEvent()
                        ClickEventTracker.trackClick(holder.trackingManager, event, "clickEvent", event)
                    }
                }
                holder.onProgramAssetClick(asset.id)
            }
            is PlayableAsset -> {
                holder.metaData?.let {
                    it.createPanelAssetMetaData(panel)?.let { assetMetaData ->
                        val event = assetMetaData.toClickEvent()
                        ClickEventTracker.trackClick(holder.trackingManager, event, "clickEvent", event)
                    }
                }
                holder.onPlayableAssetClick(asset.id, panel.id, panel.title)
            }
            is Page -> {
                holder.metaData?.let {
                    val event = it.toClickEvent()
                    ClickEventTracker.trackClick(holder.trackingManager, event, "clickEvent", event)
                }
                holder.onPageAssetClick(asset.id, asset.type, asset.title)
            }
            else -> {
                // Without link URLs the tap does nothing.
                panel.linkUrls?.let {
                    // If the upsell URL matches, this opens upsell with the panel's link text;
                    // otherwise it opens the app or web link. No click event is tracked on this
                    // path.
                    if(panel.matchesUpsellUrl(holder.upsellUrl)) holder.onOpenUpsellClick(panel.linkText, null) else holder.onUrlClick(it.appUrl, it.webUrl)
                }
            }
        }
    }
}

// Tracks the panel click before passing it on to the wrapped listener.
class ThemePanelTrackingClickListener(private val holder: ThemePanelViewHolder,
                                      private val clickListener: ThemePanelClickListener
) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.metaData?.let {
            val event = it.toClickEvent()
            ClickEventTracker.trackClick(holder.trackingManager, event, "clickEvent", event)
        }
        // Tracking runs before delegation, whatever branch the wrapped listener then takes.
        clickListener.onClick(v)
    }
}
