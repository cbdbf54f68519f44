/*
 * Bundles a program asset with its thumbnail, tracking metadata and click handlers as one
 * highlight list entry.
 */
package se.tv4.tv4play.ui.tv.lists.highlight.model

import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.services.tracking.content.AssetMetaData

class TV4HighlightListItem(
    val programAsset: ProgramAsset,
    val thumbnail: String?,
    val assetMetaData: AssetMetaData?,
    val onClick: () -> Unit,
    val onLongClick: () -> Unit,
) {
    val assetId: String = programAsset.id
    /**
     * Equality and hashCode use only programAsset and thumbnail, so entries that differ just in
     * metadata or click handlers are equal, and assetId needs no check because it comes from
     * programAsset.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TV4HighlightListItem) return false

        if (programAsset != other.programAsset) return false
        if (thumbnail != other.thumbnail) return false
        return true
    }

    override fun hashCode(): Int {
        var result = programAsset.hashCode()
        result = 31 * result + (thumbnail?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TV4HighlightListItem(programAsset=$programAsset, thumbnail=$thumbnail)"
    }
}
