package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.misc.Video
import se.tv4.tv4play.gatewayapi.graphql.type.MediaClassification
import se.tv4.tv4play.gatewayapi.graphql.fragment.Clip as ClipDto

/**
 * The parent id and the parent title each prefer the movie link and fall back to the series link.
 * Both are null when the clip has neither. Only the NEWS classification sets the news flag.
 */
fun toClip(dto: ClipDto): Clip {
    val parent = dto.parent
    return Clip(
        dto.id,
        dto.slug,
        dto.title,
        dto.description,
        toImageWithMeta(dto.images.main16x9.image),
        dto.playableFrom?.dateTime?.let { from -> toDateTime(from) },
        dto.playableUntil?.dateTime?.let { until -> toDateTime(until) },
        Video(dto.id, dto.isLive, toDuration(dto.duration.duration), dto.access.hasAccess),
        dto.enablePollFeature,
        parent?.onClipParentMovieLink?.id ?: parent?.onClipParentSeriesLink?.id,
        parent?.onClipParentMovieLink?.title ?: parent?.onClipParentSeriesLink?.title,
        dto.classification == MediaClassification.NEWS,
    )
}
