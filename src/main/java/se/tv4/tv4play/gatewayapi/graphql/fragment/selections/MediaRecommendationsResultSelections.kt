/*
 * Builds the Apollo compiled selection tree for a recommendations result: a list of items, each
 * resolved by type into a movie, series or clip. The inner field sets are reused from
 * MovieSelections, SeriesSelections and ClipSelections. Every list nests one declared above it,
 * and itemsField is the root. Object properties initialize in order, so the declaration order has
 * to stay as it is.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.Clip
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.MediaRecommendation
import se.tv4.tv4play.gatewayapi.graphql.type.Movie
import se.tv4.tv4play.gatewayapi.graphql.type.Series

object MediaRecommendationsResultSelections {
    /**
     * Pairs __typename with a Movie fragment, so the movie data arrives tagged with its concrete
     * type.
     */
    val movieFragment = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Movie",
            possibleTypes = listOf("Movie")
        ).selections(MovieSelections.movieFields).build()
    )

    val movieField = listOf(
        CompiledField
            .Builder(
                name = "movie",
                type = Movie.type.notNull()
            )
            .selections(movieFragment)
            .build()
    )

    val seriesFragment = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Series",
            possibleTypes = listOf("Series")
        ).selections(SeriesSelections.seriesFields).build()
    )

    val seriesField = listOf(
        CompiledField
            .Builder(
                name = "series",
                type = Series.type.notNull()
            )
            .selections(seriesFragment)
            .build()
    )

    /**
     * The same __typename and fragment pattern as the movie and series lists, here over
     * ClipSelections.clipFields.
     */
    val clipFragment = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Clip",
            possibleTypes = listOf("Clip")
        ).selections(ClipSelections.clipFields).build()
    )

    val clipField = listOf(
        CompiledField
            .Builder(
                name = "clip",
                type = Clip.type.notNull()
            )
            .selections(clipFragment)
            .build()
    )

    /**
     * Picks one branch per recommendation type: RecommendedMovie selects movie, RecommendedSeries
     * selects series and RecommendedClip selects clip. A recommendation of any other type matches
     * none of the fragments and returns only __typename.
     */
    val recommendedFragments = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "RecommendedMovie",
            possibleTypes = listOf("RecommendedMovie")
        ).selections(movieField).build(),
        CompiledFragment.Builder(
            typeCondition = "RecommendedSeries",
            possibleTypes = listOf("RecommendedSeries")
        ).selections(seriesField).build(),
        CompiledFragment.Builder(
            typeCondition = "RecommendedClip",
            possibleTypes = listOf("RecommendedClip")
        ).selections(clipField).build()
    )

    /**
     * Root of this file, a non-null list of non-null recommendations, so an empty result is an
     * empty list, never null.
     */
    val itemsField = listOf(
        CompiledField
            .Builder(
                name = "items",
                type = MediaRecommendation.type.notNull().list().notNull()
            )
            .selections(recommendedFragments)
            .build()
    )
}
