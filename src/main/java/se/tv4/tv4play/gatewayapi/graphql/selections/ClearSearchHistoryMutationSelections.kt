/*
 * Declares the selection tree for the clearSearchHistory mutation and the search history it
 * returns. The response is split by __typename: only the SearchHistoryMutationSuccessResponse
 * branch selects searchHistory, whose items come from the shared search-items fragment. Any other
 * response type yields just its typename. The history field's arguments are literals rather than
 * operation variables.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.SearchItemsSelections
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.SearchHistoryMutationResponse
import se.tv4.tv4play.gatewayapi.graphql.type.SearchHistoryResult

object ClearSearchHistoryMutationSelections {
    val __searchHistoryResultSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "SearchHistoryResult",
            possibleTypes = listOf(
                "SearchHistoryResult"
            )
        ).selections(
            selections = SearchItemsSelections.itemsFields
        ).build()
    )

    /**
     * The input object is fixed at limit 10, offset 0 and the five listed content types, so at
     * most ten history entries of those types are selected. These values sit in the selection
     * rather than in variables, so they belong to the field's identity wherever Apollo compares
     * arguments, such as normalized-cache field keys.
     */
    val __searchHistoryField = listOf(
        CompiledField.Builder(
            name = "searchHistory",
            type = SearchHistoryResult.type.notNull()
        ).arguments(
            listOf(
                CompiledArgument.Builder(
                    name = "input",
                    value = mapOf<String, Any?>(
                        "limit" to 10,
                        "offset" to 0,
                        "types" to listOf<String>(
                            "MOVIE",
                            "SERIES",
                            "CLIP",
                            "SPORT_EVENT",
                            "PAGE"
                        )
                    )
                ).build()
            )
        ).selections(
            selections = __searchHistoryResultSelections
        ).build()
    )

    /**
     * The success type is the only condition here. For any other SearchHistoryMutationResponse
     * type, nothing beyond __typename is read.
     */
    val __mutationSuccessSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "SearchHistoryMutationSuccessResponse",
            possibleTypes = listOf(
                "SearchHistoryMutationSuccessResponse"
            )
        ).selections(
            selections = __searchHistoryField
        ).build()
    )

    /**
     * The mutation field takes no arguments and has a non-null response type, so the typename
     * split above always has a value to inspect.
     */
    val clearSearchHistoryMutation = listOf(
        CompiledField.Builder(
            name = "clearSearchHistory",
            type = SearchHistoryMutationResponse.type.notNull()
        ).selections(
            selections = __mutationSuccessSelections
        ).build()
    )
}
