/*
 * Models a playable clip and adapts its constructor fields to the PlayableAsset, FavoriteAsset and
 * RecommendedAsset contracts through computed properties. Nothing is stored beyond the constructor
 * values. Each derived property reads those values on every access, and several return fixed
 * constants.
 */
package se.tv4.tv4play.domain.model.content.clip

import se.tv4.tv4play.domain.model.content.favorite.FavoriteAsset
import se.tv4.tv4play.domain.model.content.favorite.FavoriteType
import se.tv4.tv4play.domain.model.content.misc.DateTime
import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta
import se.tv4.tv4play.domain.model.content.misc.Video
import se.tv4.tv4play.domain.model.content.parental.ParentalRating
import se.tv4.tv4play.domain.model.content.playable.PlayableAsset
import se.tv4.tv4play.domain.model.content.recommendation.RecommendedAsset
import se.tv4.tv4play.domain.model.content.recommendation.RecommendedType

data class Clip(
    override val id: String,
    val slug: String,
    override val title: String,
    val description: String?,
    val image16x9: ImageWithMeta,
    val playableFrom: DateTime?,
    val playableUntil: DateTime?,
    val video: Video,
    val isPollFeatureEnabled: Boolean,
    val parentId: String?,
    val parentTitle: String?,
    val isNews: Boolean,
) : PlayableAsset, FavoriteAsset, RecommendedAsset {
    val type: RecommendedType
        get() = RecommendedType.MOVIE

    val posterImage: ImageWithMeta
        get() = image16x9

    /**
     * A clip never carries a parental rating, broadcast time or publish date, so these return
     * null.
     */
    override val parentalRating: ParentalRating?
        get() = null

    val broadcastDateTime: DateTime?
        get() = null

    /**
     * Time restriction and isLive both read video.isLiveContent, so the two always agree.
     */
    override val isTimeRestricted: Boolean
        get() = video.isLiveContent

    override val isGeoRestricted: Boolean
        get() = isPollFeatureEnabled

    val isStreamable: Boolean
        get() = true

    override val isDownloadable: Boolean
        get() = isNews

    override val isFree: Boolean
        get() = video.hasAccess

    override val favoriteType: FavoriteType
        get() = FavoriteType.CLIP

    /**
     * The image property and posterImage both return image16x9, so either interface shows the same
     * artwork.
     */
    override val image: ImageWithMeta
        get() = image16x9

    /**
     * The availability window passes playableFrom and playableUntil through unchanged, including
     * null on either side.
     */
    override val availableFrom: DateTime?
        get() = playableFrom

    override val availableTo: DateTime?
        get() = playableUntil

    override val publishedAt: DateTime?
        get() = null

    override val isLive: Boolean
        get() = video.isLiveContent
}
