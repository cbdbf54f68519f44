/*
 * Describes the two images a page asks for, image16x9 and logo. Each goes through a
 * __typename-plus-Image fragment, but the two fragments point at different field lists, so the
 * lists must stay declared above imageFields.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Image

object PageImagesSelections {
    /**
     * Selects ImageWithMetaSelections.imageWithMetaFields and is used only for image16x9, while
     * imageFragment below serves logo.
     */
    @JvmField
    val imageWithMetaFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Image",
            possibleTypes = listOf("Image")
        ).selections(ImageWithMetaSelections.imageWithMetaFields).build()
    )

    @JvmField
    val imageFragment: List<CompiledSelection> = listOf(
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
     * Both images are nullable Image objects, so a page may give null for either. The list is
     * typed List<CompiledField> because it holds only fields, not fragments.
     */
    @JvmField
    val imageFields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "image16x9",
            type = Image.type
        ).selections(imageWithMetaFragment).build(),
        CompiledField.Builder(
            name = "logo",
            type = Image.type,
        ).selections(imageFragment).build()
    )
}
