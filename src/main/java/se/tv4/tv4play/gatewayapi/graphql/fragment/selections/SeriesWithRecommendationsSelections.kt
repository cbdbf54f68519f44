/*
 * Describes, in Apollo's runtime selection form, a series plus its recommendations. The Series
 * inline fragment reuses SeriesSelections.seriesFields. The recommendations field takes one input
 * argument and selects through recommendationsResultFragment, which in turn reuses
 * MediaRecommendationsResultSelections.itemsField.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import androidx.compose.runtime.internal.StabilityInferred

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull

import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.MediaRecommendationsResult

@StabilityInferred(parameters = 0)
object SeriesWithRecommendationsSelections {
    /**
     * Declared before selections because Kotlin initializes object properties in textual order. If
     * selections read it before its declaration, it would capture null here.
     */
    val recommendationsResultFragment: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "MediaRecommendationsResult",
            possibleTypes = listOf("MediaRecommendationsResult")
        ).selections(
            selections = MediaRecommendationsResultSelections.itemsField
        ).build()
    )

    /**
     * The input argument mixes a variable with literals. limit is taken from the operation
     * variable recommendationsLimit when the operation runs, while offset is fixed at 0 and types
     * always asks for SERIES and MOVIE. For example, recommendationsLimit = 12 sends input {limit:
     * 12, offset: 0, types: [SERIES, MOVIE]}. Every request made with this selection therefore
     * starts at the first item. recommendations is notNull, so a null value for it fails the
     * parse.
     */
    val selections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Series",
            possibleTypes = listOf("Series")
        ).selections(
            selections = SeriesSelections.seriesFields
        ).build(),
        CompiledField.Builder(
            name = "recommendations", type = MediaRecommendationsResult.type.notNull()
        ).arguments(
            arguments = listOf(
                CompiledArgument.Builder(
                    name = "input", value = mapOf(
                        "limit" to CompiledVariable("recommendationsLimit"),
                        "offset" to 0,
                        "types" to listOf(
                            "SERIES",
                            "MOVIE"
                        )
                    )
                ).build()
            )
        ).selections(
            selections = recommendationsResultFragment
        ).build()
    )
}
