/*
 * Converts a clip fragment into the domain Clip, nesting its live flag, duration and access into a
 * Video keyed by the clip's own id.
 */
package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.misc.Video
import se.tv4.tv4play.gatewayapi.graphql.type.MediaClassification
import se.tv4.tv4play.gatewayapi.graphql.fragment.Clip as ClipDto

fun ClipDto.toClip(): Clip {
    val dto = this
    val parent = dto.parent
    // The parent id and title come from the movie link when present, otherwise from the series
    // link, and both are null without a parent. The last flag is true only for the NEWS
    // classification.
    return Clip(
        dto.id,
        dto.slug,
        dto.title,
        dto.description,
        dto.images.main16x9.imageWithMeta.toImageWithMeta(),
        dto.playableFrom?.dateTime?.toDateTime(),
        dto.playableUntil?.dateTime?.toDateTime(),
        Video(dto.id, dto.isLiveContent, dto.duration.duration.toDuration(), dto.access.hasAccess),
        dto.isPollFeatureEnabled,
        parent?.onClipParentMovieLink?.id ?: parent?.onClipParentSeriesLink?.id,
        parent?.onClipParentMovieLink?.title ?: parent?.onClipParentSeriesLink?.title,
        dto.mediaClassification == MediaClassification.NEWS,
    )
}
