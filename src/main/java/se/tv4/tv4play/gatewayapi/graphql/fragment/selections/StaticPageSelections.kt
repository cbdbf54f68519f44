/*
 * Describes a static page as Apollo compiled selections: fields asks for id, title, type and a
 * nullable images object. The image chain nests three lists, each declared above the one that
 * reads it. fields.images takes image4x3Fields, whose image4x3 takes imageSelections, which
 * applies ImageWithMetaSelections.imageWithMetaFields under an Image type condition.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CustomScalarType
import com.apollographql.apollo3.api.ObjectType
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Image
import se.tv4.tv4play.gatewayapi.graphql.type.StaticPageImages
import se.tv4.tv4play.gatewayapi.graphql.type.StaticPageType

object StaticPageSelections {

    private val stringType: CustomScalarType = GraphQLString.type

    private val imageType: ObjectType = Image.type

    /**
     * Starts with __typename so the Image fragment's condition can be checked against the returned
     * object before its metadata fields are applied.
     */
    val imageSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = stringType.notNull(),
        )
            .build(),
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
     * image4x3 is nullable, as is the images object around it, so a page may return null at either
     * level. The inner image fields apply only when both levels are present.
     */
    val image4x3Fields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "image4x3",
            type = imageType,
        )
            .selections(
                selections = imageSelections,
            )
            .build(),
    )

    /**
     * type uses StaticPageType.type and is non-null, so every page reports a type.
     */
    val fields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "id",
            type = GraphQLID.type.notNull(),
        )
            .build(),
        CompiledField.Builder(
            name = "title",
            type = stringType.notNull(),
        )
            .build(),
        CompiledField.Builder(
            name = "type",
            type = StaticPageType.type.notNull(),
        )
            .build(),
        CompiledField.Builder(
            name = "images",
            type = StaticPageImages.objectType,
        )
            .selections(
                selections = image4x3Fields,
            )
            .build(),
    )
}
