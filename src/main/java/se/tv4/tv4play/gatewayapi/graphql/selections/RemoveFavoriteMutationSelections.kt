/*
 * Builds the Apollo selections for the mutation that removes a favorite and returns the removed
 * entry's item fields. removeFavorite takes its favorite argument from the mutationInput variable.
 * Its response selects a favorite field, and that field applies
 * FavoriteSelections.favoriteItemFields through one fragment.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.FavoriteSelections
import se.tv4.tv4play.gatewayapi.graphql.type.Favorite
import se.tv4.tv4play.gatewayapi.graphql.type.FavoriteMutationResponse
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import util.CompiledFieldBuilders

object RemoveFavoriteMutationSelections {
    /**
     * The fragment's condition is Favorite, and possibleTypes lists the four concrete item types.
     * favoriteItemFields therefore applies when __typename names the movie, series, clip or
     * episode favorite item, and any other type yields only __typename.
     */
    val favoriteFragmentSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Favorite",
            possibleTypes = listOf(
                "FavoriteMovieItem",
                "FavoriteSeriesItem",
                "FavoriteClipItem",
                "FavoriteEpisodeItem",
            ),
        ).selections(FavoriteSelections.favoriteItemFields).build(),
    )

    val favoriteFieldSelections = CompiledFieldBuilders.buildFieldWithSelections(
        CompiledField.Builder(
            name = "favorite",
            type = Favorite.type,
        ),
        favoriteFragmentSelections,
    )

    /**
     * Neither removeFavorite nor its favorite field is marked notNull, so either may be null in
     * the response.
     */
    val removeFavoriteMutation = CompiledFieldBuilders.buildFieldWithArgument(
        CompiledArgument.Builder("favorite", CompiledVariable("mutationInput")),
        CompiledField.Builder(
            name = "removeFavorite",
            type = FavoriteMutationResponse.type,
        ),
        favoriteFieldSelections,
    )
}
