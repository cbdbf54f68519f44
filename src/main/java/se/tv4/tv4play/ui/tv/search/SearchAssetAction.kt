/*
 * Zero-argument callback that opens the search fragment's context menu for its asset.
 */
package se.tv4.tv4play.ui.tv.search

import se.tv4.tv4play.domain.model.content.Asset

class SearchAssetAction(val fragment: SearchFragment, val asset: Asset) : () -> Unit {
    override fun invoke() = fragment.showContextMenu(asset)
}
