/*
 * Immutable snapshot of a content page for rendering: title, toolbar style, rows, loading and
 * error status, and background colour.
 */
package se.tv4.tv4play.ui.common.page.models

import se.tv4.tv4play.ui.mobile.toolbar.ToolbarViewModel

data class ContentPageState(
    val title: String,
    val toolbarType: ToolbarViewModel.ToolbarType,
    val items: List<Any?>,
    val isLoading: Boolean,
    val error: Throwable?,
    val lastLoadedMetadata: ContentPageLastLoadedMetadata,
    val backgroundColor: Int?
) {
    /**
     * Computed once from items at construction. Because a data class copy runs the constructor, it
     * is recomputed for the new list.
     */
    val hasItems = items.isNotEmpty()

    companion object {
        val EMPTY = ContentPageState(
            title = "",
            toolbarType = ToolbarViewModel.ToolbarType.OPAQUE,
            items = emptyList(),
            isLoading = false,
            error = null,
            lastLoadedMetadata = ContentPageLastLoadedMetadata.EMPTY,
            backgroundColor = null
        )
    }
}
