/*
 * Describes the response of the addSearchHistoryItem mutation, which also reads back search
 * history in the same request. Data flows from the input variable into the mutation, then through
 * a success-response fragment into searchHistory, whose items use SearchItemsSelections. Every
 * list is built in the init block before the list that embeds it, so the order of these
 * assignments cannot change.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledNotNullType
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable

import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.SearchItemsSelections
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.SearchHistoryMutationResponse
import se.tv4.tv4play.gatewayapi.graphql.type.SearchHistoryResult

public object AddSearchHistoryItemMutationSelections {
  public val addSearchHistoryItemSelections: List<CompiledField>

  public val searchHistoryFieldSelections: List<CompiledField>

  public val searchHistoryMutationSuccessSelections: List<CompiledSelection>

  public val searchHistoryResultSelections: List<CompiledSelection>

  init {
    // The items fields apply only when __typename is SearchHistoryResult; otherwise only
    // __typename is kept.
    searchHistoryResultSelections = listOf(
        CompiledField.Builder(
          name = "__typename",
          type = CompiledNotNullType(GraphQLString.type)
        )
        .build(),
        CompiledFragment.Builder(
          typeCondition = "SearchHistoryResult",
          possibleTypes = listOf(
            "SearchHistoryResult"
          )
        ).selections(
          SearchItemsSelections.itemsFields
        )
        .build()
    )
    // Only limit is bound from the operation's variables. Offset is always 0 and the types filter
    // is always the five listed strings, so a caller cannot page through or narrow the history
    // with this selection.
    searchHistoryFieldSelections = listOf(
        CompiledField.Builder(
          name = "searchHistory",
          type = CompiledNotNullType(SearchHistoryResult.type)
        )
        .arguments(listOf(
          CompiledArgument.Builder("input", mapOf<String, Any>(
            "limit" to CompiledVariable("limit"),
            "offset" to 0,
            "types" to listOf<String>(
              "MOVIE",
              "SERIES",
              "CLIP",
              "SPORT_EVENT",
              "PAGE"
            )
          )).build()
        ))
        .selections(
          searchHistoryResultSelections
        )
        .build()
    )
    // Fields under searchHistory are read only when __typename equals
    // SearchHistoryMutationSuccessResponse. Any other response type yields just its __typename.
    searchHistoryMutationSuccessSelections = listOf(
        CompiledField.Builder(
          name = "__typename",
          type = CompiledNotNullType(GraphQLString.type)
        )
        .build(),
        CompiledFragment.Builder(
          typeCondition = "SearchHistoryMutationSuccessResponse",
          possibleTypes = listOf(
            "SearchHistoryMutationSuccessResponse"
          )
        ).selections(
          searchHistoryFieldSelections
        )
        .build()
    )
    // The mutation field is non-null and passes the whole input variable as its input argument.
    addSearchHistoryItemSelections = listOf(
        CompiledField.Builder(
          name = "addSearchHistoryItem",
          type = CompiledNotNullType(SearchHistoryMutationResponse.type)
        )
        .arguments(listOf(
          CompiledArgument.Builder("input", CompiledVariable("input")).build()
        ))
        .selections(
          searchHistoryMutationSuccessSelections
        )
        .build()
    )
  }
}
