/*
 * Pairs an app link with a web link, and either may be null.
 */
package se.tv4.tv4play.domain.model.content.panel

data class ThemePanelUrls(
    val appUrl: String?,
    val webUrl: String?,
)
