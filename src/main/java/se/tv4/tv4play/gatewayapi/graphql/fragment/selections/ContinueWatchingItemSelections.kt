/*
 * Selects one continue-watching entry: its id, an optional label, its watch progress and the media
 * it points to. The media field is resolved by __typename into one of three item kinds, episode,
 * movie or sport event, and each kind wraps its own non-null media field with the shared
 * selections for that type. Lists are declared innermost first because object properties
 * initialize in order. The episode branch reads ContinueWatchingEpisodeSelections, which adds
 * series artwork.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.notNull
import helpers.CompiledFieldBuilders
import se.tv4.tv4play.gatewayapi.graphql.type.ContinueWatchingMediaItem
import se.tv4.tv4play.gatewayapi.graphql.type.Episode
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLFloat
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Movie
import se.tv4.tv4play.gatewayapi.graphql.type.Progress
import se.tv4.tv4play.gatewayapi.graphql.type.SportEvent

object ContinueWatchingItemSelections {
    /**
     * Progress holds only scalars, so it needs no __typename or fragment. The percent float and
     * the timeLeft string are both non-null.
     */
    val progressFields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "percent", 
            type = GraphQLFloat.type.notNull())
            .build(),
        CompiledField.Builder(
            name = "timeLeft", 
            type = GraphQLString.type.notNull())
            .build()
    )
    
    /**
     * Uses the continue-watching episode variant rather than EpisodeSelections directly, so the
     * series image is included.
     */
    val episodeFragmentSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", 
            type = GraphQLString.type.notNull())
            .build(),
        CompiledFragment.Builder(
            typeCondition = "Episode", 
            possibleTypes = listOf("Episode"))
            .selections(ContinueWatchingEpisodeSelections.episodeSelections)
            .build()
    )
    
    /**
     * Pairs the non-null episode field with episodeFragmentSelections through the helper. The
     * movie and sportEvent lists below follow the same pattern.
     */
    val episodeFields: List<CompiledField> = CompiledFieldBuilders.fieldListWithSelections(
        CompiledField.Builder(
            name = "episode", 
            type = Episode.type.notNull()),
        episodeFragmentSelections
    )
    
    /**
     * The movie branch uses the shared MovieSelections.movieFields, and the sport event branch
     * uses SportEventSelections.fields.
     */
    val movieFragmentSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", 
            type = GraphQLString.type.notNull())
            .build(),
        CompiledFragment.Builder(
            typeCondition = "Movie", 
            possibleTypes = listOf("Movie"))
            .selections(MovieSelections.movieFields)
            .build()
    )
    
    val movieFields: List<CompiledField> = CompiledFieldBuilders.fieldListWithSelections(
        CompiledField.Builder(
            name = "movie", 
            type = Movie.type.notNull()),
        movieFragmentSelections
    )
    
    val sportEventFragmentSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", 
            type = GraphQLString.type.notNull())
            .build(),
        CompiledFragment.Builder(
            typeCondition = "SportEvent", 
            possibleTypes = listOf("SportEvent"))
            .selections(SportEventSelections.fields)
            .build()
    )
    
    val sportEventFields: List<CompiledField> = CompiledFieldBuilders.fieldListWithSelections(
        CompiledField.Builder(
            name = "sportEvent", 
            type = SportEvent.type.notNull()),
        sportEventFragmentSelections
    )
    
    /**
     * Only the fragment whose typeCondition equals the returned __typename applies. For a
     * ContinueWatchingMovieItem, for example, only movieFields are read, so the episode and
     * sportEvent fields are absent for that item. A type name matching none of the three yields
     * only __typename.
     */
    val mediaFragmentSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename", 
            type = GraphQLString.type.notNull())
            .build(),
        CompiledFragment.Builder(
            typeCondition = "ContinueWatchingEpisodeItem", 
            possibleTypes = listOf("ContinueWatchingEpisodeItem"))
            .selections(episodeFields)
            .build(),
        CompiledFragment.Builder(
            typeCondition = "ContinueWatchingMovieItem", 
            possibleTypes = listOf("ContinueWatchingMovieItem"))
            .selections(movieFields)
            .build(),
        CompiledFragment.Builder(
            typeCondition = "ContinueWatchingSportEventItem", 
            possibleTypes = listOf("ContinueWatchingSportEventItem"))
            .selections(sportEventFields)
            .build()
    )
    
    /**
     * labelText is the only nullable field in this list, and every other field must be present in
     * the response.
     */
    val continueWatchingItemFields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "continueWatchingEntryId", 
            type = GraphQLString.type.notNull())
            .build(),
        CompiledField.Builder(
            name = "labelText", 
            type = GraphQLString.type)
            .build(),
        CompiledField.Builder(
            name = "progress", 
            type = Progress.type.notNull())
            .selections(progressFields)
            .build(),
        CompiledField.Builder(
            name = "media", 
            type = ContinueWatchingMediaItem.type.notNull())
            .selections(mediaFragmentSelections)
            .build()
    )
}
