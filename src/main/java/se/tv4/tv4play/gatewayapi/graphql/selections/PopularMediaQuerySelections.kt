/*
 * Builds the Apollo selections for the popular media query, whose items are either movie items or
 * series items. Each kind is handled in two steps. First, a __typename and fragment list applies
 * MovieSelections or SeriesSelections. Second, buildFieldWithSelections attaches that list under a
 * movie or series field. popularMediaItemSelections picks between the two by the item's
 * __typename, itemsSelections places the result under a non-null list, and popularMediaQuery wraps
 * it in the popularMedia field with its input argument.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.MovieSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.SeriesSelections
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Movie
import se.tv4.tv4play.gatewayapi.graphql.type.PopularMediaItem
import se.tv4.tv4play.gatewayapi.graphql.type.PopularMediaResult
import se.tv4.tv4play.gatewayapi.graphql.type.Series
import util.CompiledFieldBuilders

object PopularMediaQuerySelections {
    val movieFragmentSelections = listOf(
        CompiledField.Builder(
            "__typename",
            GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Movie",
            possibleTypes = listOf("Movie"),
        ).selections(MovieSelections.movieFields).build(),
    )

    /**
     * movie is declared notNull, so a PopularMediaMovieItem in the response must carry its movie
     * object.
     */
    val movieFieldSelections = CompiledFieldBuilders.buildFieldWithSelections(
        CompiledField.Builder(
            "movie",
            Movie.type.notNull(),
        ),
        movieFragmentSelections,
    )

    val seriesFragmentSelections = listOf(
        CompiledField.Builder(
            "__typename",
            GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Series",
            possibleTypes = listOf("Series"),
        ).selections(SeriesSelections.seriesFields).build(),
    )

    val seriesFieldSelections = CompiledFieldBuilders.buildFieldWithSelections(
        CompiledField.Builder(
            "series",
            Series.type.notNull(),
        ),
        seriesFragmentSelections,
    )

    /**
     * The type conditions are the wrapper item types, not Movie or Series. A PopularMediaMovieItem
     * receives the movie field and a PopularMediaSeriesItem receives the series field, so through
     * these selections an item carries one of them, never both.
     */
    val popularMediaItemSelections = listOf(
        CompiledField.Builder(
            "__typename",
            GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "PopularMediaMovieItem",
            possibleTypes = listOf("PopularMediaMovieItem"),
        ).selections(movieFieldSelections).build(),
        CompiledFragment.Builder(
            typeCondition = "PopularMediaSeriesItem",
            possibleTypes = listOf("PopularMediaSeriesItem"),
        ).selections(seriesFieldSelections).build(),
    )
    /**
     * The list type is [PopularMediaItem!]!, so a null list or a null entry does not match these
     * selections.
     */
    val itemsSelections = CompiledFieldBuilders.buildFieldWithSelections(
        CompiledField.Builder(
            name = "items",
            type = PopularMediaItem.type.notNull().list().notNull(),
        ),
        popularMediaItemSelections,
    )

    /**
     * The request always sends offset 0, so only the limit varies between calls. The limit entry
     * is built by CompiledFieldBuilders.argumentEntry from the key limit and the name limit, and
     * both entries sit inside the single input argument.
     */
    val popularMediaQuery = CompiledFieldBuilders.buildFieldWithArgument(
        CompiledArgument.Builder(
            "input",
            mapOf(
                "offset" to 0,
                CompiledFieldBuilders.argumentEntry("limit", "limit"),
            ),
        ),
        CompiledField.Builder(
            name = "popularMedia",
            type = PopularMediaResult.type.notNull(),
        ),
        itemsSelections,
    )
}
