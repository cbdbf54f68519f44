/*
 * Holds the panel's one optional image, image16x9, with its metadata.
 */
package se.tv4.tv4play.domain.model.content.panel

import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta

data class ThemePanelImages(
    val image16x9: ImageWithMeta?,
)
