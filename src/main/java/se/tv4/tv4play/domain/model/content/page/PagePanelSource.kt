package se.tv4.tv4play.domain.model.content.page

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Where a content was opened from: the panel [id], the page it sits on, its title and path.
 * [trackingName] overrides the path as the page name that tracking reports.
 */
@Parcelize
data class PagePanelSource(
    val id: String,
    val pageId: String,
    val title: String?,
    val path: String,
    val trackingName: String?,
    /** The asset whose clip panels a clip list opened from an asset loads; null elsewhere. */
    val contentId: String? = null,
) : Parcelable {
    val pageName: String
        get() = trackingName ?: path

    companion object {
        val EMPTY = PagePanelSource("", "", "", "", null)

        fun fromPath(path: String) = PagePanelSource("", "", "", path, null)

        fun fromPageName(pageName: String) = PagePanelSource("", "", "", "", pageName)
    }
}
