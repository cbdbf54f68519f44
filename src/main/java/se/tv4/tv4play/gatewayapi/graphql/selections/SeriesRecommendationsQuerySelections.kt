/*
 * Describes the selection tree for a query that looks up media by an id and, when it is a Series,
 * reads the fields of SeriesWithRecommendationsSelections. The path runs mediaFields,
 * _mediaSelections, __series, then the shared series selections. Each level is declared before the
 * one that uses it, so object initialization sees it already built.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledNotNullType
import com.apollographql.apollo3.api.CompiledVariable
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.SeriesWithRecommendationsSelections
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.MediaByMetadataId

object SeriesRecommendationsQuerySelections {
    val __series =
        listOf(
            CompiledField.Builder(
                name = "__typename",
                type = CompiledNotNullType(ofType = GraphQLString.type),
            ).build(),
            CompiledFragment.Builder(
                typeCondition = "Series",
                possibleTypes = listOf("Series"),
            ).selections(
                SeriesWithRecommendationsSelections.selections,
            ).build(),
        )

    /**
     * The Series condition applies here and again inside __series, so the recommendation fields
     * are read only for Series results; any other media type yields just __typename at this level.
     */
    val _mediaSelections =
        listOf(
            CompiledField.Builder(
                name = "__typename",
                type = CompiledNotNullType(ofType = GraphQLString.type),
            ).build(),
            CompiledFragment.Builder(
                typeCondition = "Series",
                possibleTypes = listOf("Series"),
            ).selections(
                selections = __series,
            ).build(),
        )

    /**
     * media is nullable, and its id argument comes from the operation variable mediaId.
     */
    val mediaFields =
        listOf(
            CompiledField.Builder(
                name = "media",
                type = MediaByMetadataId.type,
            ).arguments(
                arguments =
                    listOf(
                        CompiledArgument
                            .Builder(
                                name = "id",
                                value =
                                    CompiledVariable(
                                        name = "mediaId",
                                    ),
                            ).build(),
                    ),
            ).selections(
                selections = _mediaSelections,
            ).build(),
        )
}
