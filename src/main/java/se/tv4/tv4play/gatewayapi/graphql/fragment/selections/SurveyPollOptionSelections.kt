/*
 * Describes one survey poll option as Apollo compiled selections: a required id and text, plus a
 * nullable image object. The image data passes through three lists declared in reading order.
 * fields.image takes option1x1Fields, whose option1x1 slot takes imageSelections, which applies
 * ImageSelections.imageFields under an Image type condition.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CustomScalarType
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Image
import se.tv4.tv4play.gatewayapi.graphql.type.SurveyPollOptionImage

object SurveyPollOptionSelections {

    private val stringType: CustomScalarType = GraphQLString.type

    /**
     * Uses plain ImageSelections.imageFields, without the metadata fields that some other image slots
     * request.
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
                selections = ImageSelections.imageFields,
            )
            .build(),
    )

    /**
     * option1x1 is non-null, so whenever the surrounding image object is present it must carry
     * this image; only the outer image may be null.
     */
    val option1x1Fields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "option1x1",
            type = Image.type.notNull(),
        )
            .selections(
                selections = imageSelections,
            )
            .build(),
    )

    /**
     * The image field is typed with SurveyPollOptionImage.objectType and left nullable, so an
     * option can be returned with its id and text alone.
     */
    val fields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "id",
            type = GraphQLID.type.notNull(),
        )
            .build(),
        CompiledField.Builder(
            name = "text",
            type = stringType.notNull(),
        )
            .build(),
        CompiledField.Builder(
            name = "image",
            type = SurveyPollOptionImage.objectType,
        )
            .selections(
                selections = option1x1Fields,
            )
            .build(),
    )
}
