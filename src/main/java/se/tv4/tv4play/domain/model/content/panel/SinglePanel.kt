/*
 * Models one featured panel and, at construction, derives from its optional link asset the values
 * a view needs: the page it links to, the program or playable id it points at, and whether to show
 * it as a link. The derived values are plain properties computed once per instance. This means
 * withPersonalizedContent, which copies the panel with a new link asset, yields a fresh set of
 * them. Equality and hashing cover only the constructor properties, which fully decide the derived
 * ones.
 */
package se.tv4.tv4play.domain.model.content.panel

import se.tv4.tv4play.domain.model.content.Asset
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.favorite.FavoriteAsset
import se.tv4.tv4play.domain.model.content.page.Page
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.domain.model.content.series.SeriesWithPersonalizedContent

data class SinglePanel(
    override val id: String,
    override val title: String,
    val images: SinglePanelImages,
    val pitch: String?,
    val shortPitch: String?,
    val linkAsset: Asset?,
    val linkText: String?,
    val trailer: String?,
    val favoriteAsset: FavoriteAsset?,
    val isOnNewsPage: Boolean,
) : Panel {
    /**
     * False when linkAsset is null or neither a program asset nor a playable asset.
     */
    private val hasDownloadable = (linkAsset as? ProgramAsset)?.isDownloadable == true ||
        (linkAsset as? PlayableAsset)?.isDownloadable == true

    /**
     * Only a Page link supplies an id; any other or null link asset falls back to an empty string,
     * which makes hasAssetId false.
     */
    val assetId: String = (linkAsset as? Page)?.id ?: ""

    val pageType: PageType? = (linkAsset as? Page)?.type
    val pageTitle: String? = (linkAsset as? Page)?.title

    val hasAssetId: Boolean =
        assetId.isNotEmpty()
    /**
     * This reads hasDownloadable, which is declared above it. Kotlin initializes properties in
     * declaration order, so moving that property below would make this read false. A downloadable
     * link on a news page is not shown as a link.
     */
    val showAsLink: Boolean = hasAssetId && !(hasDownloadable && isOnNewsPage)

    /**
     * A program links to itself, an episode to its series and a clip to its parent; the first
     * matching branch wins.
     */
    val linkedId: String? = when (linkAsset) {
        is ProgramAsset -> linkAsset.id
        is Episode -> linkAsset.seriesId
        is Clip -> linkAsset.parentId
        else -> null
    }

    /**
     * A downloadable link hides the linked id even when one was found.
     */
    val hasLinkedId: Boolean = linkedId != null && !hasDownloadable

    val playableId: String? = when {
        linkAsset is PlayableAsset -> linkAsset.id
        // A series with personalized content gives its suggested episode id, which is null when no
        // episode is suggested.
        linkAsset is SeriesWithPersonalizedContent -> linkAsset.suggestedEpisode?.id
        else -> null
    }

    val hasPlayableId: Boolean = playableId != null

    /**
     * The personalized variant is excluded, so it counts as a series only here through playableId,
     * not isSeries.
     */
    val isSeries: Boolean = linkAsset is Series && linkAsset !is SeriesWithPersonalizedContent
    val hasFavorite: Boolean = favoriteAsset != null

    /** The panel never asks for a greyed-out play button of its own. */
    val showDisabledPlayButton: Boolean get() = false

    fun withPersonalizedContent(content: SeriesWithPersonalizedContent): SinglePanel =
        this.copy(linkAsset = content)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SinglePanel) return false

        if (id != other.id) return false
        if (title != other.title) return false
        if (images != other.images) return false
        if (pitch != other.pitch) return false
        if (shortPitch != other.shortPitch) return false
        if (linkAsset != other.linkAsset) return false
        if (linkText != other.linkText) return false
        if (trailer != other.trailer) return false
        if (favoriteAsset != other.favoriteAsset) return false
        if (isOnNewsPage != other.isOnNewsPage) return false

        return true
    }

    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + images.hashCode()
        result = 31 * result + (pitch?.hashCode() ?: 0)
        result = 31 * result + (shortPitch?.hashCode() ?: 0)
        result = 31 * result + (linkAsset?.hashCode() ?: 0)
        result = 31 * result + (linkText?.hashCode() ?: 0)
        result = 31 * result + (trailer?.hashCode() ?: 0)
        result = 31 * result + (favoriteAsset?.hashCode() ?: 0)
        result = 31 * result + isOnNewsPage.hashCode()
        return result
    }
}
