/*
 * Wraps a page for a section list along with optional click and long-click callbacks. Equality,
 * hash and text form use only the section id and the page, so the callbacks never count toward
 * identity.
 */
package se.tv4.tv4play.ui.tv.lists.page.model

import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.ui.tv.lists.asset.model.TV4AssetListItem

/**
 * A page shown in a section list, with optional click and long-click callbacks.
 */
class TV4PageItem(
    val sectionId: String,
    val page: Page,
    val onClick: (() -> Unit)?,
    val onLongClick: (() -> Unit)?,
) : TV4AssetListItem {
    val pageId = page.id
    val extra: (() -> Unit)? = null

    /**
     * The list id is the page's id alone, so the same page placed in two sections gets the same
     * id.
     */
    override val id: String
        get() = pageId

    /**
     * Callbacks are left out, so two items that differ only in their click handlers compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TV4PageItem) return false

        if (sectionId != other.sectionId) return false
        if (page != other.page) return false

        return true
    }

    override fun hashCode(): Int {
        var result = sectionId.hashCode()
        result = 31 * result + page.hashCode()
        return result
    }

    override fun toString(): String {
        return "TV4PageItem(sectionId=$sectionId, page=$page)"
    }
}
