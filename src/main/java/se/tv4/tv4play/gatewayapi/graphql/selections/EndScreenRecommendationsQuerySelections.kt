/*
 * Declares the selection tree for the end screen of a media id: what plays next and a list of
 * recommendations. Data flows from endScreenQuery down through __endScreenFields, which splits
 * into nextContent (an Episode or an UpcomingEpisode) and recommendations. The recommendation
 * items are wrapper types that each carry one series, movie or sport event. Every polymorphic
 * level selects __typename beside type-conditioned fragments, so the matching branch can be chosen
 * when the response is read. Each val is built from vals declared above it, which makes
 * declaration order part of how the object initialises.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.EpisodeSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.MovieSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.SeriesWithPersonalizedContentSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.SportEventSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.UpcomingEpisodeSelections
import se.tv4.tv4play.gatewayapi.graphql.type.EndScreen
import se.tv4.tv4play.gatewayapi.graphql.type.EndScreenMediaRecommendation
import se.tv4.tv4play.gatewayapi.graphql.type.EndScreenMediaRecommendationsResult
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Movie
import se.tv4.tv4play.gatewayapi.graphql.type.NextContent
import se.tv4.tv4play.gatewayapi.graphql.type.Series
import se.tv4.tv4play.gatewayapi.graphql.type.SportEvent

object EndScreenRecommendationsQuerySelections {
    /**
     * Wraps the shared episode fragment behind a typename check. __nextContentSelections then
     * nests this inside a second Episode condition.
     */
    val __episodeSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Episode",
            possibleTypes = listOf(
                "Episode"
            )
        ).selections(
            selections = EpisodeSelections.episodeFields
        ).build()
    )

    /**
     * Applies the same pattern to UpcomingEpisode, using its shared fragment fields.
     */
    val __upcomingEpisodeSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "UpcomingEpisode",
            possibleTypes = listOf(
                "UpcomingEpisode"
            )
        ).selections(
            selections = UpcomingEpisodeSelections.fields
        ).build()
    )

    /**
     * nextContent resolves to one of two concrete types. A value with any other typename matches
     * neither fragment and yields only __typename.
     */
    val __nextContentSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Episode",
            possibleTypes = listOf(
                "Episode"
            )
        ).selections(
            selections = __episodeSelections
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "UpcomingEpisode",
            possibleTypes = listOf(
                "UpcomingEpisode"
            )
        ).selections(
            selections = __upcomingEpisodeSelections
        ).build()
    )

    /**
     * Series recommendations use the personalized-content variant of the series fragment.
     */
    val __seriesSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Series",
            possibleTypes = listOf(
                "Series"
            )
        ).selections(
            selections = SeriesWithPersonalizedContentSelections.selections
        ).build()
    )

    /**
     * This field is selected only inside the EndScreenRecommendedSeries branch. Because series is
     * non-null there, that wrapper always carries a series.
     */
    val __seriesField = listOf(
        CompiledField.Builder(
            name = "series",
            type = Series.type.notNull()
        ).selections(
            selections = __seriesSelections
        ).build()
    )

    val __movieSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Movie",
            possibleTypes = listOf(
                "Movie"
            )
        ).selections(
            selections = MovieSelections.movieFields
        ).build()
    )

    /**
     * This is the movie counterpart of __seriesField, reached only through
     * EndScreenRecommendedMovie and non-null inside it.
     */
    val __movieField = listOf(
        CompiledField.Builder(
            name = "movie",
            type = Movie.type.notNull()
        ).selections(
            selections = __movieSelections
        ).build()
    )

    val __sportEventSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "SportEvent",
            possibleTypes = listOf(
                "SportEvent"
            )
        ).selections(
            selections = SportEventSelections.fields
        ).build()
    )

    /**
     * This is the sport-event counterpart, reached only through EndScreenRecommendedSportEvent.
     */
    val __sportEventField = listOf(
        CompiledField.Builder(
            name = "sportEvent",
            type = SportEvent.type.notNull()
        ).selections(
            selections = __sportEventSelections
        ).build()
    )

    /**
     * Each recommendation takes at most one branch, chosen by typename. For
     * EndScreenRecommendedMovie, for example, only the movie field and its fragment are read, and
     * the series and sport-event branches are skipped. An unlisted wrapper type gives just
     * __typename.
     */
    val __endScreenRecommendedSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "EndScreenRecommendedSeries",
            possibleTypes = listOf(
                "EndScreenRecommendedSeries"
            )
        ).selections(
            selections = __seriesField
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "EndScreenRecommendedMovie",
            possibleTypes = listOf(
                "EndScreenRecommendedMovie"
            )
        ).selections(
            selections = __movieField
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "EndScreenRecommendedSportEvent",
            possibleTypes = listOf(
                "EndScreenRecommendedSportEvent"
            )
        ).selections(
            selections = __sportEventField
        ).build()
    )

    /**
     * The type is [EndScreenMediaRecommendation!]!: the items list and each element are non-null,
     * so having no recommendations shows up as an empty list.
     */
    val __recommendationItemsField = listOf(
        CompiledField.Builder(
            name = "items",
            type = EndScreenMediaRecommendation.endScreenMediaRecommendationType.notNull().list().notNull()
        ).selections(
            selections = __endScreenRecommendedSelections
        ).build()
    )

    /**
     * nextContent is nullable, so an end screen may have no next item. recommendations is non-null
     * and always present.
     */
    val __endScreenFields = listOf(
        CompiledField.Builder(
            name = "nextContent",
            type = NextContent.type
        ).selections(
            selections = __nextContentSelections
        ).build(),
        CompiledField.Builder(
            name = "recommendations",
            type = EndScreenMediaRecommendationsResult.endScreenMediaRecommendationsResultType.notNull()
        ).selections(
            selections = __recommendationItemsField
        ).build()
    )

    /**
     * This val is declared last because it refers to __endScreenFields. Kotlin initialises object
     * properties in textual order, so referring to a val declared further down would read null
     * while the object is being set up. The id argument comes from the mediaId variable, and
     * endScreen itself is nullable.
     */
    val endScreenQuery = listOf(
        CompiledField.Builder(
            name = "endScreen",
            type = EndScreen.endScreenType
        ).arguments(
            listOf(
                CompiledArgument.Builder(
                    name = "id",
                    value = CompiledVariable("mediaId")
                ).build()
            )
        ).selections(
            selections = __endScreenFields
        ).build()
    )
}
