/*
 * Parcelable tree node holding a titled path, an image and child nodes.
 */
package fi.welnevik.domain

import org.parceler.Parcel

@Parcel
data class TreeItem(
        var title: String? = null,
        var path: String? = null,
        var image: String? = null,
        var isMain: Boolean = false,
        var subs: MutableList<TreeItem>? = ArrayList()) {

    /**
     * This node's non-null fields win, isMain is true if either node's is, and only this node's
     * subs are kept.
     */
    fun combineWithoutSubs(other: TreeItem) =
            TreeItem(title = title ?: other.title, path = path ?: other.path, image = image ?: other.image, isMain = isMain || other.isMain, subs = subs)

    fun getNonNullSubs() : List<TreeItem> {
        return subs?.filterNotNull() ?: emptyList()
    }
}
