/*
 * Builds a movie's image selections: four required images (main16x9, main16x9Annotated, cover2x3,
 * poster2x3) and two optional ones (brandLogo, logo). Each field gets its own __typename plus
 * Image fragment list. Only main16x9 uses ImageWithMetaSelections, and the other five use
 * ImageSelections. The per-image lists must precede imageFields, because object properties are
 * initialized in declaration order.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Image

object MovieImagesSelections {
    /**
     * main16x9 alone selects imageWithMetaFields, so it is the only image here that carries the
     * extra fields of that set.
     */
    val main16x9Image = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image")
        ).selections(ImageWithMetaSelections.imageWithMetaFields).build()
    )

    /**
     * This list and the four after it have identical content over ImageSelections.imageFields.
     * Each field keeps its own list, so one image's selection can change without touching the
     * others.
     */
    val main16x9AnnotatedImage = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image")
        ).selections(ImageSelections.imageFields).build()
    )

    val cover2x3Image = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image")
        ).selections(ImageSelections.imageFields).build()
    )

    val poster2x3Image = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image")
        ).selections(ImageSelections.imageFields).build()
    )

    val brandLogoImage = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image")
        ).selections(ImageSelections.imageFields).build()
    )

    val logoImage = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image")
        ).selections(ImageSelections.imageFields).build()
    )

    /**
     * The first four fields are non-null, so a response without any of those images breaks the
     * non-null contract. brandLogo and logo are nullable and may be missing.
     */
    val imageFields = listOf(
        CompiledField
            .Builder(
                name = "main16x9",
                type = Image.type.notNull()
            )
            .selections(main16x9Image)
            .build(),
        CompiledField
            .Builder(
                name = "main16x9Annotated",
                type = Image.type.notNull()
            )
            .selections(main16x9AnnotatedImage)
            .build(),
        CompiledField
            .Builder(
                name = "cover2x3",
                type = Image.type.notNull()
            )
            .selections(cover2x3Image)
            .build(),
        CompiledField
            .Builder(
                name = "poster2x3",
                type = Image.type.notNull()
            )
            .selections(poster2x3Image)
            .build(),
        CompiledField
            .Builder(
                name = "brandLogo",
                type = Image.type
            )
            .selections(brandLogoImage)
            .build(),
        CompiledField
            .Builder(
                name = "logo",
                type = Image.type
            )
            .selections(logoImage)
            .build()
    )
}
