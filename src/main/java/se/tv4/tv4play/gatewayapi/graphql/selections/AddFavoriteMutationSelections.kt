/*
 * Describes the response shape of the addFavorite mutation, which sends the mutationInput variable
 * as its favorite argument. The returned response's favorite field is read through a polymorphic
 * fragment. Lists are assigned innermost first, because each outer field reads the list built just
 * before it.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledNotNullType
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable

import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.FavoriteSelections
import se.tv4.tv4play.gatewayapi.graphql.type.Favorite
import se.tv4.tv4play.gatewayapi.graphql.type.FavoriteMutationResponse
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString

public object AddFavoriteMutationSelections {
  public val addFavoriteSelections: List<CompiledField>

  public val favoriteFieldSelections: List<CompiledField>

  public val favoriteFragmentSelections: List<CompiledSelection>

  init {
    // The fragment matches any of four concrete item types. For each object, __typename decides
    // whether favoriteItemFields apply, and an object of any other type keeps only __typename.
    favoriteFragmentSelections = listOf(
        CompiledField.Builder(
          name = "__typename",
          type = CompiledNotNullType(GraphQLString.type)
        )
        .build(),
        CompiledFragment.Builder(
          typeCondition = "Favorite",
          possibleTypes = listOf(
            "FavoriteMovieItem",
            "FavoriteSeriesItem",
            "FavoriteClipItem",
            "FavoriteEpisodeItem"
          )
        ).selections(
          FavoriteSelections.favoriteItemFields
        )
        .build()
    )
    // Neither favorite nor addFavorite is wrapped in CompiledNotNullType, so both may come back
    // null in the response.
    favoriteFieldSelections = listOf(
        CompiledField.Builder(
          name = "favorite",
          type = Favorite.type
        )
        .selections(
          favoriteFragmentSelections
        )
        .build()
    )
    addFavoriteSelections = listOf(
        CompiledField.Builder(
          name = "addFavorite",
          type = FavoriteMutationResponse.type
        )
        .arguments(listOf(
          CompiledArgument.Builder("favorite", CompiledVariable("mutationInput")).build()
        ))
        .selections(
          favoriteFieldSelections
        )
        .build()
    )
  }
}
