/*
 * Describes the images read for a series: a required poster2x3 plus optional logo and brandLogo,
 * each wrapped with __typename and an Image type condition.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Image

/**
 * imageFields is assembled from the three wrapper lists declared above it.
 */
object SeriesCdpImagesSelections {
    /**
     * poster2x3 is read through ImageWithMetaSelections.imageWithMetaFields. The two logos use
     * ImageSelections.imageFields instead.
     */
    val imageWithMetaSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image"),
        )
            .selections(
                selections = ImageWithMetaSelections.imageWithMetaFields,
            )
            .build(),
    )

    /**
     * Used for logo. Field for field it equals brandLogoSelections, but each parent field keeps
     * its own list.
     */
    val logoSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image"),
        )
            .selections(
                selections = ImageSelections.imageFields,
            )
            .build(),
    )

    /**
     * Used for brandLogo, with the same ImageSelections.imageFields as logoSelections.
     */
    val brandLogoSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image"),
        )
            .selections(
                selections = ImageSelections.imageFields,
            )
            .build(),
    )

    /**
     * poster2x3 is non-null, so readers can rely on it, while logo and brandLogo may be null. The
     * three wrapper lists must stay declared before imageFields, since object properties
     * initialize top to bottom and a later property would still be null here.
     */
    val imageFields = listOf(
        CompiledField.Builder(
            name = "poster2x3",
            type = Image.type.notNull(),
        )
            .selections(imageWithMetaSelections)
            .build(),
        CompiledField.Builder(
            name = "logo",
            type = Image.type,
        )
            .selections(logoSelections)
            .build(),
        CompiledField.Builder(
            name = "brandLogo",
            type = Image.type,
        )
            .selections(brandLogoSelections)
            .build(),
    )
}
