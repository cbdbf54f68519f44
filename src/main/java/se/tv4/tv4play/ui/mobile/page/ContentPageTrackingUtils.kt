/*
 * Builds impression lists and tracking metadata for content pages from view holders, assets and
 * panels.
 */
package se.tv4.tv4play.ui.mobile.page

import androidx.recyclerview.widget.RecyclerView
import se.tv4.tv4play.domain.model.content.Asset
import se.tv4.tv4play.domain.model.content.panel.Panel
import se.tv4.tv4play.domain.model.content.panel.SinglePanel
import se.tv4.tv4play.domain.model.content.panel.ThemePanel
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.impression.ImpressionProvider
import se.tv4.tv4play.ui.common.widgets.recyclerview.getChildViewHolders

/**
 * Only child view holders that implement ImpressionProvider contribute, and their lists are joined
 * into one flat list.
 */
internal fun RecyclerView.collectImpressionAssets() = getChildViewHolders().mapNotNull {
  (it as? ImpressionProvider)?.getImpressions()
}.flatten()

/**
 * Only program and playable assets produce metadata, keyed by the asset id; a null or any other
 * asset gives null.
 */
internal fun PanelMetaData.createAssetMetaData(asset: Asset?): AssetMetaData? = when (asset) {
  is ProgramAsset, is PlayableAsset -> AssetMetaData(this, asset.id)
  else -> null
}

/**
 * Single and theme panels are tracked through their link asset, so the same asset rules apply;
 * other panels give null.
 */
internal fun PanelMetaData.createPanelAssetMetaData(panel: Panel?): AssetMetaData? = when (panel) {
  is SinglePanel -> createAssetMetaData(panel.linkAsset)
  is ThemePanel -> createAssetMetaData(panel.linkAsset)
  else -> null
}
