/*
 * Describes, as Apollo compiled selections, the shape of a search-history query: a non-null
 * searchHistory field, returned under the key result, whose object holds a pageInfo object and the
 * search items fields. The lists nest bottom-up, so __pageInfo feeds __searchResultSelections,
 * which feeds searchHistoryFields. Object properties initialize top to bottom, so each list must
 * stay declared after the lists it uses, or it would pick up a null.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledNotNullType
import com.apollographql.apollo3.api.CompiledVariable
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.PageInfoSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.SearchItemsSelections
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.PageInfo
import se.tv4.tv4play.gatewayapi.graphql.type.SearchHistoryResult

object SearchHistoryQuerySelections {
    /**
     * Every level selects a non-null __typename first; the PageInfo fragment's fields apply only
     * when that name is in possibleTypes, here just PageInfo.
     */
    val __pageInfo =
        listOf(
            CompiledField.Builder(
                name = "__typename",
                type = CompiledNotNullType(ofType = GraphQLString.type),
            ).build(),
            CompiledFragment.Builder(
                typeCondition = "PageInfo",
                possibleTypes = listOf("PageInfo"),
            ).selections(
                PageInfoSelections.pageInfoFields,
            ).build(),
        )

    val __searchResultSelections =
        listOf(
            CompiledField.Builder(
                name = "__typename",
                type = CompiledNotNullType(ofType = GraphQLString.type),
            ).build(),
            CompiledField.Builder(
                name = "pageInfo",
                type = CompiledNotNullType(ofType = PageInfo.type),
            ).selections(
                selections = __pageInfo,
            ).build(),
            CompiledFragment.Builder(
                typeCondition = "SearchHistoryResult",
                possibleTypes = listOf("SearchHistoryResult"),
            ).selections(
                selections = SearchItemsSelections.itemsFields,
            ).build(),
        )

    /**
     * The field is read from the response under the alias result, not searchHistory. Its input
     * argument is bound at run time to the operation variable named input, so callers must supply
     * that variable.
     */
    val searchHistoryFields =
        listOf(
            CompiledField.Builder(
                name = "searchHistory",
                type = CompiledNotNullType(ofType = SearchHistoryResult.type),
            ).arguments(
                arguments =
                    listOf(
                        CompiledArgument
                            .Builder(
                                name = "input",
                                value =
                                    CompiledVariable(
                                        name = "input",
                                    ),
                            ).build(),
                    ),
            ).alias(
                alias = "result",
            ).selections(
                selections = __searchResultSelections,
            ).build(),
        )
}
