package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.misc.ImageImpl
import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta
import se.tv4.tv4play.gatewayapi.graphql.fragment.Image

/**
 * The alt text and background hex are null whenever meta or any nested level under it is absent.
 */
fun toImageWithMeta(dto: se.tv4.tv4play.gatewayapi.graphql.fragment.ImageWithMeta): ImageWithMeta = ImageWithMeta(
    src = dto.image.url,
    returnFocus = dto.meta?.imageMeta?.altText,
    backgroundColor = dto.meta?.imageMeta?.muteBgColor?.color?.hex,
)

fun toImageImpl(dto: Image): ImageImpl = ImageImpl(src = dto.url)
