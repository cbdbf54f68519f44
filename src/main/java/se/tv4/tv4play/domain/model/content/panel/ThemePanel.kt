package se.tv4.tv4play.domain.model.content.panel

import android.graphics.Color
import android.net.Uri
import se.tv4.tv4play.domain.model.content.Asset
import se.tv4.tv4play.domain.model.content.misc.Upsell

data class ThemePanel(
    override val id: String,
    override val title: String,
    val subtitle: String?,
    val pitch: String?,
    val images: ThemePanelImages,
    val hexColor: String?,
    val showLinkMetadata: Boolean,
    val linkAsset: Asset?,
    val linkText: String,
    val linkUrls: ThemePanelUrls?,
    val trailer: String?,
    val upsell: Upsell?,
    val tierName: String?,
    val disclaimer: String?,
    val bullets: List<String>,
    val campaignLabelImage: String?,
) : Panel {
    // Parsed once on first access.
    val color: Int? by lazy {
        // A malformed hexColor makes Color.parseColor throw here, on the first read of color
        // rather than at construction.
        hexColor?.let { Color.parseColor(it) }
    }

    // Compares the first path segment of the web link with that of the given URL, ignoring case.
    fun matchesUpsellUrl(upsellUrl: String) =
        linkUrls?.webUrl?.run {
            // No web link gives false. Example: paths /Premium/a and /premium/b match on their
            // first segment.
            Uri.parse(this).pathSegments?.firstOrNull()?.equals(Uri.parse(upsellUrl).pathSegments?.firstOrNull(), ignoreCase = true)
        } ?: false
}
