/*
 * Describes the selection for a favorite item, which may be one of three wrapper types holding a
 * movie, a series or a clip. For each kind, an inline fragment on the wrapper type selects one
 * non-null field. That field reuses the shared Movie, Series or Clip field list through its own
 * __typename-plus-fragment wrapper. favoriteItemFields is the entry point, and the lists above it
 * are its building blocks.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.Clip
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Movie
import se.tv4.tv4play.gatewayapi.graphql.type.Series

object FavoriteSelections {
    /**
     * Movie content shape reusing MovieSelections.movieFields.
     */
    val movieSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Movie",
            possibleTypes = listOf("Movie"),
        ).selections(
            selections = MovieSelections.movieFields,
        ).build(),
    )

    /**
     * Field carried by FavoriteMovieItem; it is non-null, so a movie favorite always holds its
     * movie.
     */
    val movieField = listOf(
        CompiledField.Builder(
            name = "movie",
            type = Movie.type.notNull(),
        ).selections(movieSelections,).build()
    )

    /**
     * Series content shape built from SeriesSelections.seriesFields, not from the seriesFields
     * list in EpisodeSelections.
     */
    val seriesSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Series",
            possibleTypes = listOf("Series"),
        ).selections(
            selections = SeriesSelections.seriesFields,
        ).build(),
    )

    /**
     * Non-null series field carried by FavoriteSeriesItem.
     */
    val seriesField = listOf(
        CompiledField.Builder(
            name = "series",
            type = Series.type.notNull(),
        ).selections(seriesSelections,).build()
    )

    /**
     * Clip content shape reusing ClipSelections.clipFields.
     */
    val clipSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Clip",
            possibleTypes = listOf("Clip"),
        ).selections(
            selections = ClipSelections.clipFields,
        ).build(),
    )

    /**
     * Non-null clip field carried by FavoriteClipItem.
     */
    val clipField = listOf(
        CompiledField.Builder(
            name = "clip",
            type = Clip.type.notNull(),
        ).selections(clipSelections,).build()
    )

    /**
     * Only the fragment whose type condition equals the returned __typename applies; for a
     * FavoriteSeriesItem only seriesField is read. An item whose __typename matches none of the
     * three yields just __typename.
     */
    val favoriteItemFields = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "FavoriteMovieItem",
            possibleTypes = listOf("FavoriteMovieItem"),
        ).selections(
            selections = movieField,
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "FavoriteSeriesItem",
            possibleTypes = listOf("FavoriteSeriesItem"),
        ).selections(
            selections = seriesField,
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "FavoriteClipItem",
            possibleTypes = listOf("FavoriteClipItem"),
        ).selections(
            selections = clipField,
        ).build()
    )
}
