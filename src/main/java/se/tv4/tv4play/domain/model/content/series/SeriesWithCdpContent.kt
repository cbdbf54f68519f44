/*
 * Models a series together with its CDP content and favorite state, and maps its own constructor
 * fields onto the Series and favorite interfaces through read-only getters. Several interface
 * properties simply forward to constructor fields with other names, so callers reading through an
 * interface see those fields' values. Changes go through withFavorite and withClipsPanel, and each
 * returns a copy, so the receiver is never modified.
 */
package se.tv4.tv4play.domain.model.content.series

import se.tv4.tv4play.api.clientgateway.impl.mappers.hasUpsellContent
import se.tv4.tv4play.domain.model.content.favorite.FavoriteType
import se.tv4.tv4play.domain.model.content.misc.Label
import se.tv4.tv4play.domain.model.content.misc.Synopsis
import se.tv4.tv4play.domain.model.content.misc.Upsell
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel
import se.tv4.tv4play.domain.model.content.parental.ParentalRating
import se.tv4.tv4play.domain.model.content.program.FavoriteProgramAssetWithCdpContent
import se.tv4.tv4play.domain.model.content.program.ProgramAssetCdpContent
import se.tv4.tv4play.domain.model.content.program.ProgramAssetWithCdpContent

data class SeriesWithCdpContent
constructor(
    override val id: String,
    override val slug: String,
    override val title: String,
    override val synopsis: Synopsis,
    override val label: Label?,
    val editorialInfo: String?,
    override val suggestedEpisode: SuggestedEpisode?,
    override val genres: List<String>,
    val numberOfAvailableSeasons: Int,
    val content: ProgramAssetCdpContent,
    override val images: SeriesImagesWithCdpContent,
    override val credits: SeriesCredits,
    override val parentalRating: ParentalRating?,
    override val trailer: String?,
    override val isFavorite: Boolean?,
    val isNews: Boolean,
    val isPollFeatureEnabled: Boolean,
    val upcomingEpisode: UpcomingEpisode?,
    val allSeasons: List<Season>,
    val cdpOverridePageId: String?,
    override val upsell: Upsell?,
) : SeriesWithPersonalizedContent, FavoriteProgramAssetWithCdpContent {
    // True exactly when hasUpsellContent reports no upsell content for upsell. It is recomputed on
    // every read, so a copy with a different upsell gets a new value.
    override val isLive: Boolean
        get() = !upsell.hasUpsellContent()

    override val description: String?
        get() = editorialInfo

    override val numberOfSeasons: Int
        get() = numberOfAvailableSeasons

    override val seasonId: String?
        get() = trailer

    override val isDownloadable: Boolean
        get() = isNews

    override val subtitle: String?
        get() = cdpOverridePageId

    override val isGeoRestricted: Boolean
        get() = isPollFeatureEnabled

    // Exposes the content field under the interface name, so after withClipsPanel, cdpContent on
    // the returned copy reflects the replaced panel.
    override val cdpContent: ProgramAssetCdpContent
        get() = content

                // Fixed at SERIES no matter what any field holds.
                override val favoriteType: FavoriteType
            get() = FavoriteType.SERIES

        // The data-class copy changes only isFavorite and carries every other field, including
        // content, over to the new instance.
        override fun withFavorite(isFavorite: Boolean): ProgramAssetWithCdpContent {
            return copy(isFavorite = isFavorite)
        }

        // The copy takes whatever content.replacePanel returns for the given panel, while the
        // receiver keeps its old content.
        override fun withClipsPanel(clipsPanel: ClipsPanel): ProgramAssetWithCdpContent =
            copy(content = content.replacePanel(clipsPanel))
}
