/*
 * Holds the text, label and logo that AssetHeaderFragment shows; a null label or logo hides that
 * view.
 */
package se.tv4.tv4play.ui.tv.page.headers

import se.tv4.tv4play.ui.common.widgets.labels.TV4LabelParams

data class AssetHeaderContent(
    val title: String,
    val description: String,
    val genres: String,
    val labelParams: TV4LabelParams?,
    val brandedLogo: String?,
)
