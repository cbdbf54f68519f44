package se.tv4.tv4play.ui.tv.lists.tab.model


data class TV4TabListItem(
    val sectionId: String,
    val title: String,
    val hits: Int?,
    val isSelected: Boolean
) {

    /**
     * Declared in the body, so equals, hashCode and copy() ignore them; a copy has no callbacks.
     */
    var onClick: Function0<Unit>? = null
    var onFocus: Function0<Unit>? = null

    /**
     * Search tabs always use ID_TABS_LIST as the section and have no focus callback.
     */
    constructor(
        title: String,
        selected: Boolean,
        hits: Int?,
        onTabClick: () -> Unit
    ) : this(ID_TABS_LIST, title, hits, selected) {
        this.onClick = onTabClick
        this.onFocus = null
    }

    /**
     * A tab of a tabs menu (such as the TV account menu), named by its section; these tabs carry no
     * icon or hit count.
     */
    constructor(
        isSelected: Boolean,
        sectionId: String,
        icon: Int?,
        text: String,
    ) : this(sectionId, text, null, isSelected)

    companion object {
        const val ID_TABS_LIST = "section_id_tabs_list"
    }
}
