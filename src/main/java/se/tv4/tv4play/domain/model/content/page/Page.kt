package se.tv4.tv4play.domain.model.content.page

import se.tv4.tv4play.domain.model.content.Asset

/** A content page as linked from panels and menus. */
interface Page : Asset {
    val type: PageType
    val title: String
    val images: PageImages?

    companion object {
        /** Id of the page on which the viewer switches the active profile. */
        const val switchProfile = "switch-profile"
    }
}
