package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.sport.SportEventImages
import se.tv4.tv4play.domain.model.content.sport.SportEventImpl
import se.tv4.tv4play.gatewayapi.graphql.fragment.SportEvent

/**
 * Arguments are positional and must follow the SportEventImages parameter order. imageWithMeta
 * fills two slots, and only logo and brand logo may be null.
 */
fun SportEvent.Images.toSportEventImages() =
    SportEventImages(
        imageWithMeta.fragment.toImageWithMeta(),
        image.fragment.toImageImpl(),
        imageWithMeta.fragment.toImageWithMeta(),
        logo?.fragment?.toImageImpl(),
        thumbnailWithMeta.fragment.toImageWithMeta(),
        thumbnail.fragment.toImageImpl(),
        brandLogo?.fragment?.toImageImpl()
    )

/**
 * hasAccess and upsell are named in place, so pageId and seoTitle still bind by position; moving
 * either named argument breaks this. A blank trailer becomes null.
 */
internal fun SportEvent.toSportEventImpl() =
    SportEventImpl(
        contentId,
        slug,
        title,
        synopsis.fragment.toSynopsis(),
        subtitle,
        eventType,
        competition,
        homeTeam,
        awayTeam,
        venue,
        sportType,
        isLive,
        result,
        description,
        isDownloadable,
        isGeoRestricted,
        playableFrom?.fragment?.toDateTime(),
        playableUntil?.fragment?.toDateTime(),
        liveEventEnd?.fragment?.toDateTime(),
        images.toSportEventImages(),
        trailers?.trailer?.takeIf { it.isNotBlank() },
        hasAccess = accessInfo.hasAccess,
        upsell = toUpsell(upsell?.tierId, upsell?.tierName, upsell?.labelText),
        pageId,
        seoTitle
    )
