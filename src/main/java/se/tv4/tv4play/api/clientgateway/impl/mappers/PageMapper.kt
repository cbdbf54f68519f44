/*
 * Converts gateway GraphQL page fragments and page-type enum values into domain page models.
 * toPageImpl builds a PageImpl and hands its images to toPageImages, while toPageType rejects any
 * enum value it has no case for.
 */
package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.api.util.logError
import se.tv4.tv4play.domain.model.content.page.PageImages
import se.tv4.tv4play.domain.model.content.page.PageImpl
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.gatewayapi.graphql.fragment.PageReference

fun se.tv4.tv4play.gatewayapi.graphql.fragment.PageImages.toPageImages(): PageImages =
    PageImages(
        image16x9 = image16x9?.imageWithMeta?.toImageWithMeta(),
        logo = logo?.image?.toImageImpl(),
    )

/**
 * The type comes from the id alone: only "sport" gives SPORTS_PAGE, and any other id, such as
 * "news", gives REGULAR_PAGE.
 */
fun PageReference.toPageImpl(): PageImpl = when (id) {
    "sport" -> PageImpl(
        id,
        PageType.SPORTS_PAGE,
        title,
        images.pageImages.toPageImages(),
    )
    else -> PageImpl(
        id,
        PageType.REGULAR_PAGE,
        title,
        images.pageImages.toPageImages(),
    )
}

fun se.tv4.tv4play.gatewayapi.graphql.type.PageType.toPageType(): PageType = when (this) {
    se.tv4.tv4play.gatewayapi.graphql.type.PageType.CLIP_PAGE ->
        PageType.CLIP_PAGE
    se.tv4.tv4play.gatewayapi.graphql.type.PageType.REGULAR_PAGE ->
        PageType.REGULAR_PAGE
    se.tv4.tv4play.gatewayapi.graphql.type.PageType.SPORT_PAGE ->
        PageType.SPORTS_PAGE
    else -> RemoteApiException("Unknown page type " + this).also {
        logError(it)
    }.let { throw it }
}
