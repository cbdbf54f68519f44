/*
 * Represents one sport event as an item in an asset list row. Its id comes from the event. Click
 * and focus callbacks are set only by the secondary constructor.
 */
package se.tv4.tv4play.ui.tv.lists.sportevent.model

import se.tv4.tv4play.domain.model.content.sport.SportEvent
import se.tv4.tv4play.ui.tv.lists.asset.model.TV4AssetListItem

data class TV4SportEventListItem(
    public val sectionId: String,
    public val sportEvent: SportEvent,
    public val thumbnail: String?,
) : TV4AssetListItem {

    /**
     * Two items for the same event share an id, even when they sit in different sections.
     */
    override val id: String = sportEvent.id

    /**
     * This stays null when the item is built with the primary constructor or through copy(), which
     * calls that constructor.
     */
    var onClick: (() -> Unit)? = null
        private set

    var onFocus: (() -> Unit)? = null
        private set

    val extraAction: (() -> Unit)? = null

    // The callbacks are kept out of the primary constructor so they take no part in equality
    constructor(
        sectionId: String,
        sportEvent: SportEvent,
        thumbnail: String?,
        onClick: (() -> Unit)?,
        onFocus: (() -> Unit)?,
    ) : this(sectionId, sportEvent, thumbnail) {
        this.onClick = onClick
        this.onFocus = onFocus
    }
}
