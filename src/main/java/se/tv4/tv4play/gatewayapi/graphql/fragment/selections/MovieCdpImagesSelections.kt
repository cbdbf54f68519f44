/*
 * Builds the image selections for a movie: a required 2x3 poster and optional logo and brand logo
 * images. The poster uses the richer ImageWithMetaSelections field set, while both logos use
 * ImageSelections. imageFields is the root and must stay below the lists it reads.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Image

object MovieCdpImagesSelections {
    /**
     * Only the poster selects ImageWithMetaSelections.imageWithMetaFields; swapping in
     * ImageSelections would change which image fields are fetched.
     */
    val posterImage = listOf(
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
     * logoImage and brandLogoImage are identical selections, kept as separate lists so each field
     * has its own subtree.
     */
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

    /**
     * poster2x3 is non-null, so a missing poster breaks the non-null contract. logo and brandLogo
     * are nullable and may simply be absent.
     */
    val imageFields = listOf(
        CompiledField
            .Builder(
                name = "poster2x3",
                type = Image.type.notNull()
            )
            .selections(posterImage)
            .build(),
        CompiledField
            .Builder(
                name = "logo",
                type = Image.type
            )
            .selections(logoImage)
            .build(),
        CompiledField
            .Builder(
                name = "brandLogo",
                type = Image.type
            )
            .selections(brandLogoImage)
            .build()
    )
}
