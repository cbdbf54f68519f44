/*
 * Selects media looked up by the id in the operation variable mediaId and, when the result's
 * __typename is Series, reads the personalized series content selections. The media type itself is
 * nullable, and a result of any other type gets only __typename.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.notNull
import com.apollographql.apollo3.api.CompiledVariable
import helpers.CompiledFieldBuilders
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.SeriesWithPersonalizedContentSelections
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.MediaByMetadataId

object PersonalizedSeriesQuerySelections {
    val seriesPersonalizedSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Series",
            possibleTypes = listOf("Series"),
        ).selections(SeriesWithPersonalizedContentSelections.selections).build(),
    )

    /**
     * This wrapper applies a Series fragment whose body is seriesPersonalizedSelections, itself
     * another __typename plus Series fragment. The series fields therefore sit two fragment levels
     * deep and apply only when the media is a Series.
     */
    val seriesWrapperSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Series",
            possibleTypes = listOf("Series"),
        ).selections(seriesPersonalizedSelections).build(),
    )

    val mediaFields = CompiledFieldBuilders.fieldWithArgument(
        CompiledArgument.Builder("id", CompiledVariable("mediaId")),
        CompiledField.Builder(
            name = "media",
            type = MediaByMetadataId.type,
        ),
        seriesWrapperSelections,
    )
}
