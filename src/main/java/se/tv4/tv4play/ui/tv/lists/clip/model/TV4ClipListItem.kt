/*
 * Wraps a Clip as an item for the TV clip lists, and copies its id, title, program name, date and
 * news type at construction. Equality and hashing use only sectionId, clip and thumbnail.
 */
package se.tv4.tv4play.ui.tv.lists.clip.model

import java.util.Calendar
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.ui.tv.lists.asset.model.TV4AssetListItem

class TV4ClipListItem(
    val sectionId: String,
    val clip: Clip,
    val thumbnail: String?,
    val onClick: (() -> Unit)?,
    val onLongClick: (() -> Unit)?
) : TV4AssetListItem {
    override val id: String = clip.id
    val type = if (clip.isNews) TV4ClipListItemType.NEWS else TV4ClipListItemType.REGULAR
    val title: String = clip.title
    /**
     * A missing parent title becomes an empty string, so programName is never null.
     */
    val programName: String = clip.parentTitle.orEmpty()
    val date: Calendar? = clip.playableFrom?.calendar
    val onRemove: (() -> Unit)? = null

    override fun toString(): String {
        return "TV4ClipListItem(sectionId=$sectionId, clip=$clip, thumbnail=$thumbnail)"
    }

    /**
     * The callbacks are left out, so two items for the same clip with freshly created lambdas
     * still compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TV4ClipListItem) return false

        if (sectionId != other.sectionId) return false
        if (clip != other.clip) return false
        if (thumbnail != other.thumbnail) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sectionId.hashCode()
        result = 31 * result + clip.hashCode()
        // A null thumbnail adds 0, matching the null check in equals.
        result = 31 * result + (thumbnail?.hashCode() ?: 0)
        return result
    }
}
