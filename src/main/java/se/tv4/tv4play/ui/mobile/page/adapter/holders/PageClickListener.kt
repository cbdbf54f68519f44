/*
 * Click listeners for page links and single-panel assets. Each one first reports a click event
 * through ClickEventTracker when tracking metadata is at hand, then passes the tap to its holder's
 * navigation callback. The page listeners take their metadata at construction. The single-panel
 * listeners derive it at click time from the holder's panel metadata and the panel's link asset.
 * Tracking is optional, so navigation happens even when there is no metadata.
 */
package se.tv4.tv4play.ui.mobile.page.adapter.holders

import android.view.View
import tracking.ClickEventTracker
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.domain.model.content.panel.SinglePanel
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.ui.mobile.page.createAssetMetaData

class PageClickListener(
        private val holder: PagesPanelViewHolder.PagesPanelItemsAdapter.CompactViewHolder,
        private val page: Page,
        private val metaData: AssetMetaData?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        metaData?.apply {
            val event = toClickEvent()
            // The same event object is passed both as the payload and as the last argument, under
            // the name clickEvent.
            ClickEventTracker.trackClick(holder.trackingManager, event, "clickEvent", event)
        }

        // Runs after tracking, and runs whether or not metaData was null.
        holder.onClick(page)
    }
}

class SinglePanelTopAssetPageClickListener(
        private val holder: SinglePanelTopAssetViewHolder,
        private val panel: SinglePanel,
        private val playableAssetId: String
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val data = holder.panelMetaData
        if (data != null) {
            // createAssetMetaData may yield null, in which case no event is tracked.
            data.createAssetMetaData(panel.linkAsset)
                    ?.let {
                        val event = it.toClickEvent()
                        ClickEventTracker.trackClick(holder.trackingManager, event, "clickEvent", event)
                    }
        }
        // Plays the asset id given at construction, not panel.linkAsset, along with the panel id
        // and title.
        holder.playableAssetClickListener(playableAssetId, panel.id, panel.title)
    }
}
class SinglePanelPageClickListener(
        private val holder: SinglePanelAssetViewHolder,
        private val panel: SinglePanel,
        private val playableAssetId: String
) : View.OnClickListener {
    /**
     * Same flow as the top-asset listener, but for the plain asset cell holder.
     */
    override fun onClick(v: View?) {
        val data = holder.panelMetaData
        if (data != null) {
            data.createAssetMetaData(panel.linkAsset)
                    ?.let {
                        val event = it.toClickEvent()
                        ClickEventTracker.trackClick(holder.trackingManager, event, "clickEvent", event)
                    }
        }

        holder.playableAssetClickListener(playableAssetId, panel.id, panel.title)
    }
}
class FullPagePageClickListener(
        private val holder: PagesPanelViewHolder.PagesPanelItemsAdapter.FullPageViewHolder,
        private val page: Page,
        private val metaData: AssetMetaData?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        metaData?.apply {
            val event = toClickEvent()
            ClickEventTracker.trackClick(holder.trackingManager, event, "clickEvent", event)
        }

        holder.onClick(page)
    }
}

class LogoPageClickListener(
        private val holder: PagesPanelViewHolder.PagesPanelItemsAdapter.LogoPageViewHolder,
        private val page: Page,
        private val metaData: AssetMetaData?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        metaData?.apply {
            val event = toClickEvent()
            ClickEventTracker.trackClick(holder.trackingManager, event, "clickEvent", event)
        }

        holder.onClick(page)
    }
}
