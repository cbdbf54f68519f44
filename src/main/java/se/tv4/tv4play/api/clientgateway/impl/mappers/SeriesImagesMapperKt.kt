package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.series.SeriesImages

/**
 * The four main images are required, while brandLogo and logo may be null. image2x3Annotated maps
 * to main2x3Annotated with metadata.
 */
internal fun se.tv4.tv4play.gatewayapi.graphql.fragment.SeriesImages.toSeriesImages(): SeriesImages =
    SeriesImages(
        main16x9 = main16x9.image.toImageImpl(),
        main16x9Annotated = main16x9Annotated.image.toImageImpl(),
        main2x3Annotated = image2x3Annotated.image.toImageWithMeta(),
        poster2x3 = poster2x3.image.toImageImpl(),
        brandLogo = brandLogo?.image?.toImageImpl(),
        logo = logo?.image?.toImageImpl(),
    )
