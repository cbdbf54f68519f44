package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.misc.ImageImpl
import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta
import se.tv4.tv4play.gatewayapi.graphql.fragment.Image

/**
 * The blur hash and background hex are null whenever meta or any nested level under it is absent.
 */
fun se.tv4.tv4play.gatewayapi.graphql.fragment.ImageWithMeta.toImageWithMeta(): ImageWithMeta = ImageWithMeta(
    url = image.source,
    blurHash = meta?.imageMeta?.blurHash,
    backgroundColor = meta?.imageMeta?.muteBgColor?.color?.hex,
)

fun Image.toImageImpl(): ImageImpl = ImageImpl(url = source)
