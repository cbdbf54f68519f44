/*
 * Groups what identifies a content page with its tracking name, panel limits and optional
 * background fallback.
 */
package se.tv4.tv4play.ui.common.page.models

import se.tv4.tv4play.domain.model.content.page.PageType

data class ContentPageConfig(
    val pageId: String,
    val pageType: PageType,
    val pageTrackingName: String,
    val panelLimits: ContentPageLimits,
    val backgroundFallback: ContentPageBackgroundFallback?,
)
