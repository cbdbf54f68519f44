package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.sport.SportEventImages
import se.tv4.tv4play.domain.model.content.sport.SportEventImpl
import se.tv4.tv4play.gatewayapi.graphql.fragment.SportEvent

/**
 * Only logo and brand logo may be null.
 */
fun SportEvent.Images.toSportEventImages() =
    SportEventImages(
        main16x9 = main16x9.imageWithMeta.toImageWithMeta(),
        main16x9Annotated = main16x9Annotated.image.toImageImpl(),
        image2x3Annotated = cover2x3.image.toImageImpl(),
        poster2x3 = poster2x3.imageWithMeta.toImageWithMeta(),
        logo = logo?.image?.toImageImpl(),
        brandLogo = brandLogo?.image?.toImageImpl(),
    )

/**
 * A blank trailer becomes null.
 */
internal fun SportEvent.toSportEventImpl() =
    SportEventImpl(
        id = id,
        slug = slug,
        title = title,
        synopsis = synopsis.synopsis.toSynopsis(),
        genre = genre,
        league = league,
        season = season,
        round = round,
        commentators = commentators,
        country = country,
        arena = arena,
        studio = studio,
        inStudio = inStudio,
        productionYear = productionYear,
        isLiveContent = isLiveContentSportEvent,
        playableFrom = playableFrom?.dateTime?.toDateTime(),
        playableUntil = playableUntil?.dateTime?.toDateTime(),
        liveEventEnd = liveEventEnd?.dateTime?.toDateTime(),
        images = images.toSportEventImages(),
        trailer = trailers?.mp4?.takeIf { it.isNotBlank() },
        hasAccess = access.hasAccess,
        upsell = toUpsell(upsell?.tierId, upsell?.tierName, upsell?.labelText),
        isStartOverEnabled = isStartOverEnabled,
        editorialInfo = editorialInfoText,
        humanCallToAction = humanCallToAction,
    )
