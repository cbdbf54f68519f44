/*
 * Describes the selection set for the favorites query as Apollo compiled fields, which the runtime
 * uses to read the response. The outer favorites field takes its input argument from the operation
 * variable input and selects pageInfo and items. Each of those first reads __typename and then
 * applies a fragment whose field lists come from the shared fragment selection objects. The lists
 * are built from the leaves up, and Kotlin initializes object properties in declaration order, so
 * each property must stay declared below the lists it references.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import com.apollographql.apollo3.api.CompiledVariable
import helpers.CompiledFieldBuilders
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.FavoriteSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.PageInfoSelections
import se.tv4.tv4play.gatewayapi.graphql.type.Favorite
import se.tv4.tv4play.gatewayapi.graphql.type.Favorites
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.PageInfo

object FavoritesQuerySelections {
    val pageInfoSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "PageInfo",
            possibleTypes = listOf("PageInfo"),
        ).selections(selections = PageInfoSelections.pageInfoFields).build(),
    )

    /**
     * The fragment's fields apply only when the returned __typename is one of the four listed item
     * types, so an item of any other concrete type gets __typename alone.
     */
    val favoriteItemSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Favorite",
            possibleTypes = listOf("FavoriteMovieItem", "FavoriteSeriesItem", "FavoriteClipItem", "FavoriteEpisodeItem"),
        ).selections(selections = FavoriteSelections.favoriteItemFields).build(),
    )

    /**
     * items is typed [Favorite!]!, so neither the list nor any element in it may be null.
     */
    val pageInfoAndItemsFields = listOf(
        CompiledField.Builder(
            name = "pageInfo",
            type = PageInfo.type.notNull(),
        ).selections(pageInfoSelections).build(),
        CompiledField.Builder(
            name = "items",
            type = Favorite.type.notNull().list().notNull(),
        ).selections(favoriteItemSelections).build(),
    )

    val favoritesFields = CompiledFieldBuilders.fieldWithArgument(
        CompiledArgument.Builder("input", CompiledVariable("input")),
        CompiledField.Builder(
            name = "favorites",
            type = Favorites.type.notNull(),
        ),
        pageInfoAndItemsFields,
    )
}
