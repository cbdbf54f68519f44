/*
 * Builds the compiled selection set for the list search query, whose listSearch field takes its
 * input argument from the input variable. The field is returned under the alias result, so the
 * response key to read is result rather than listSearch. It selects a pageInfo object and a list
 * of polymorphic items, each carrying __typename plus one fragment per concrete type, with field
 * lists drawn from the shared fragment selection objects. Declarations run from the leaves up
 * because object properties initialize in order.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import com.apollographql.apollo3.api.CompiledVariable
import helpers.CompiledFieldBuilders
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.ClipSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.ListSearchPageInfoSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.MovieSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.PageReferenceSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.SeriesSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.SportEventSelections
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.ListSearchPageInfo
import se.tv4.tv4play.gatewayapi.graphql.type.ListSearchResult
import se.tv4.tv4play.gatewayapi.graphql.type.ListSearchResultItem

object ListSearchQuerySelections {
    val listSearchPageInfoSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "ListSearchPageInfo",
            possibleTypes = listOf("ListSearchPageInfo"),
        ).selections(ListSearchPageInfoSelections.pageInfoFields).build(),
    )

    /**
     * Each fragment here matches exactly one concrete type, and the server's __typename picks
     * which one applies. A Movie item fills the movie fields, while an item whose type is not
     * among the five listed gets __typename alone. Supporting a new result type therefore means
     * adding a fragment here.
     */
    val listSearchItemSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Movie",
            possibleTypes = listOf("Movie"),
        ).selections(MovieSelections.movieFields).build(),
        CompiledFragment.Builder(
            typeCondition = "Series",
            possibleTypes = listOf("Series"),
        ).selections(SeriesSelections.seriesFields).build(),
        CompiledFragment.Builder(
            typeCondition = "Clip",
            possibleTypes = listOf("Clip"),
        ).selections(ClipSelections.clipFields).build(),
        CompiledFragment.Builder(
            typeCondition = "SportEvent",
            possibleTypes = listOf("SportEvent"),
        ).selections(SportEventSelections.fields).build(),
        CompiledFragment.Builder(
            typeCondition = "PageReference",
            possibleTypes = listOf("PageReference"),
        ).selections(PageReferenceSelections.pageFields).build(),
    )

    /**
     * Both fields are non-null and items is [ListSearchResultItem!]!, so a search with no hits
     * must still come back as an empty list rather than null.
     */
    val listSearchPageInfoAndItemsFields = listOf(
        CompiledField.Builder(
            name = "pageInfo",
            type = ListSearchPageInfo.type.notNull(),
        ).selections(listSearchPageInfoSelections).build(),
        CompiledField.Builder(
            name = "items",
            type = ListSearchResultItem.type.notNull().list().notNull(),
        ).selections(listSearchItemSelections).build(),
    )

    /**
     * The alias changes only the response key; the field name sent to the server stays listSearch.
     */
    val listSearchFields = CompiledFieldBuilders.fieldWithArgument(
        CompiledArgument.Builder("input", CompiledVariable("input")),
        CompiledField.Builder(
            name = "listSearch",
            type = ListSearchResult.type.notNull(),
        ).alias("result"),
        listSearchPageInfoAndItemsFields,
    )
}
