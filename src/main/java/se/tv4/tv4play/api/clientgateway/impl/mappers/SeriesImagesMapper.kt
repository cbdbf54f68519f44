package se.tv4.tv4play.api.clientgateway.impl.mappers

import se.tv4.tv4play.domain.model.content.series.SeriesImages

/**
 * The four main images are required, while brandLogo and logo may be null. image2x3Annotated maps
 * from the 2:3 cover.
 */
internal fun se.tv4.tv4play.gatewayapi.graphql.fragment.SeriesImages.toSeriesImages(): SeriesImages =
    SeriesImages(
        image2x3Annotated = cover2x3.image.toImageImpl(),
        poster2x3 = poster2x3.image.toImageImpl(),
        main16x9 = main16x9.imageWithMeta.toImageWithMeta(),
        main16x9Annotated = main16x9Annotated.image.toImageImpl(),
        brandLogo = brandLogo?.image?.toImageImpl(),
        logo = logo?.image?.toImageImpl(),
    )
