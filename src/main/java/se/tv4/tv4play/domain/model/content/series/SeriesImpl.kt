/*
 * Builds a Series from sixteen constructor values. Eleven of them override interface members
 * directly. The rest answer other interface properties through getters that return one constructor
 * value each time they are read. As a plain class rather than a data class, it writes out
 * toString, equals and hashCode over all sixteen fields, so equal instances also hash alike.
 */
package se.tv4.tv4play.domain.model.content.series

import se.tv4.tv4play.api.clientgateway.impl.mappers.hasUpsellContent
import se.tv4.tv4play.domain.model.content.favorite.FavoriteType
import se.tv4.tv4play.domain.model.content.misc.Label
import se.tv4.tv4play.domain.model.content.misc.Synopsis
import se.tv4.tv4play.domain.model.content.misc.Upsell
import se.tv4.tv4play.domain.model.content.parental.ParentalRating

/**
 * The five vals without override are not Series members themselves. Callers reach them either
 * through the getters below or by accessing SeriesImpl directly.
 */
class SeriesImpl(
    override val id: String,
    override val slug: String,
    override val title: String,
    override val synopsis: Synopsis,
    override val label: Label?,
    val editorialInfo: String?,
    override val genres: List<String>,
    val numberOfAvailableSeasons: Int,
    override val images: SeriesImages,
    override val credits: SeriesCredits,
    override val parentalRating: ParentalRating?,
    override val trailer: String?,
    val isNews: Boolean,
    val cdpOverridePageId: String?,
    override val upsell: Upsell?,
    val isPollFeatureEnabled: Boolean
) : Series {
    /**
     * Each getter from here through subtitle has no backing field and returns a constructor value
     * on every read, so these members hold no state of their own.
     */
    override val numberOfSeasons: Int
        get() = numberOfAvailableSeasons

    /**
     * seasonId and trailer read the same value, so a null trailer also leaves seasonId null.
     */
    override val seasonId
        get() = trailer

    override val isDownloadable
        get() = isNews

    override val description: String?
        get() = editorialInfo

    /**
     * Negates hasUpsellContent called on the nullable upsell; what a null upsell produces depends
     * on that mapper extension.
     */
    override val isLive: Boolean
        get() = !upsell.hasUpsellContent()

    override val isGeoRestricted: Boolean
        get() = isPollFeatureEnabled

    override val subtitle: String?
        get() = cdpOverridePageId

    /**
     * Fixed for every instance, whatever the constructor received.
     */
    override val favoriteType: FavoriteType
        get() = FavoriteType.SERIES

    /**
     * Lists all sixteen constructor values in declaration order. The derived getters are left out
     * because each repeats a listed value or is constant.
     */
    override fun toString(): String {
        return "SeriesImpl(id=$id, slug=$slug, title=$title, synopsis=$synopsis, label=$label, editorialInfo=$editorialInfo, genres=$genres, numberOfAvailableSeasons=$numberOfAvailableSeasons, images=$images, credits=$credits, parentalRating=$parentalRating, trailer=$trailer, isNews=$isNews, cdpOverridePageId=$cdpOverridePageId, upsell=$upsell, isPollFeatureEnabled=$isPollFeatureEnabled)"
    }

    /**
     * Structural equality over the same sixteen fields that hashCode uses. The derived members
     * need no check because they follow from these fields or are constant.
     */
    override fun equals(other: Any?): Boolean {
        // The identity shortcut skips every field comparison when an instance is compared with
        // itself.
        if (this === other) return true
        // This check also rejects null, and it smart-casts other so the field reads below compile.
        if (other !is SeriesImpl) return false

        // Fields are compared in declaration order and the method stops at the first difference.
        // Lists and nested values use their own equals.
        if (id != other.id) return false
        if (slug != other.slug) return false
        if (title != other.title) return false
        if (synopsis != other.synopsis) return false
        if (label != other.label) return false
        if (editorialInfo != other.editorialInfo) return false
        if (genres != other.genres) return false
        if (numberOfAvailableSeasons != other.numberOfAvailableSeasons) return false
        if (images != other.images) return false
        if (credits != other.credits) return false
        if (parentalRating != other.parentalRating) return false
        if (trailer != other.trailer) return false
        if (isNews != other.isNews) return false
        if (cdpOverridePageId != other.cdpOverridePageId) return false
        if (upsell != other.upsell) return false
        if (isPollFeatureEnabled != other.isPollFeatureEnabled) return false

        return true
    }

    /**
     * Folds the same fields that equals checks with the usual 31 multiplier. Int overflow simply
     * wraps.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + slug.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + synopsis.hashCode()
        // A null nullable field contributes 0, so a null label and a label whose hash is 0 give
        // the same step.
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + (editorialInfo?.hashCode() ?: 0)
        result = 31 * result + genres.hashCode()
        // The Int is added as is: with a running result r and 3 seasons, this step gives 31*r + 3.
        result = 31 * result + numberOfAvailableSeasons
        result = 31 * result + images.hashCode()
        result = 31 * result + credits.hashCode()
        result = 31 * result + (parentalRating?.hashCode() ?: 0)
        result = 31 * result + (trailer?.hashCode() ?: 0)
        // On the JVM, Boolean.hashCode gives 1231 for true and 1237 for false.
        result = 31 * result + isNews.hashCode()
        result = 31 * result + (cdpOverridePageId?.hashCode() ?: 0)
        result = 31 * result + (upsell?.hashCode() ?: 0)
        result = 31 * result + isPollFeatureEnabled.hashCode()
        return result
    }
}
