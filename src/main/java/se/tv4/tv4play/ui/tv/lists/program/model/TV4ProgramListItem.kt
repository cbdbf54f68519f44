/*
 * Wraps a program asset with its section, thumbnail and click callbacks as one item of an asset
 * list, and takes its list id from the program. Equality and hashing are written by hand over the
 * data fields, so two items built with different lambdas for the same program, section and
 * thumbnail compare equal.
 */
package se.tv4.tv4play.ui.tv.lists.program.model

import androidx.compose.runtime.internal.StabilityInferred
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.ui.tv.lists.asset.model.TV4AssetListItem

@StabilityInferred(parameters = 0)
class TV4ProgramListItem(
    val sectionId: String,
    val program: ProgramAsset,
    val thumbnail: String?,
    val onClick: (() -> Unit)?,
    val onLongClick: (() -> Unit)?
) : TV4AssetListItem {
    /**
     * The id comes from the program alone, so the same program shown in two sections gives two
     * items with one id.
     */
    override val id: String = program.id
    val onFocus: (() -> Unit)? = null

    /**
     * Leaves out the callbacks, matching the three fields that equals and hashCode use.
     */
    override fun toString(): String =
        "TV4ProgramListItem(sectionId=$sectionId, program=$program, thumbnail=$thumbnail)"

    // Only sectionId, program and thumbnail take part in equality; the callbacks do not
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TV4ProgramListItem) return false
        if (sectionId != other.sectionId) return false
        if (program != other.program) return false
        if (thumbnail != other.thumbnail) return false
        return true
    }

    /**
     * Combines the same three fields as equals with the usual multiplier of 31, and a null
     * thumbnail adds 0.
     */
    override fun hashCode(): Int {
        var result = sectionId.hashCode()
        result = 31 * result + program.hashCode()
        result = 31 * result + (thumbnail?.hashCode() ?: 0)
        return result
    }
}
