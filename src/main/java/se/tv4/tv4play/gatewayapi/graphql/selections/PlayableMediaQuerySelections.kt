/*
 * Builds the Apollo compiled selection tree for a media lookup. A media field takes the mediaId
 * variable as its id argument, and its result resolves to one of five playable types. For each
 * type a small list pairs a __typename field with a fragment that applies that type's playback
 * selections. mediaItemSelections then joins all five behind a further layer of type conditions.
 * The object's initialisers run top to bottom, so each list must stay declared above the one that
 * uses it, ending with mediaQuery.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.ChannelSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.ClipPlaybackSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.EpisodePlaybackSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.MoviePlaybackSelections
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.SportEventPlaybackSelections
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.MediaByMetadataId
import util.CompiledFieldBuilders

object PlayableMediaQuerySelections {
    /**
     * __typename is requested beside the fragment so the parsed response can tell whether the
     * object is a Movie, and therefore whether the fragment's fields apply. The next four lists
     * repeat this pair for Clip, Episode, Channel and SportEvent.
     */
    val movieSelections = listOf(
        CompiledField.Builder(
            "__typename",
            GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Movie",
            possibleTypes = listOf("Movie"),
        ).selections(
            MoviePlaybackSelections.playbackFields,
        ).build(),
    )

    val clipSelections = listOf(
        CompiledField.Builder(
            "__typename",
            GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Clip",
            possibleTypes = listOf("Clip"),
        ).selections(
            ClipPlaybackSelections.clipPlaybackFields,
        ).build(),
    )

    val episodeSelections = listOf(
        CompiledField.Builder(
            "__typename",
            GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Episode",
            possibleTypes = listOf("Episode"),
        ).selections(
            EpisodePlaybackSelections.episodePlaybackFields,
        ).build(),
    )

    /**
     * Channel draws on ChannelSelections.channelFields, not a playback-named list like the other
     * four types, so a change to channel playback data is made there.
     */
    val channelSelections = listOf(
        CompiledField.Builder(
            "__typename",
            GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Channel",
            possibleTypes = listOf("Channel"),
        ).selections(
            ChannelSelections.channelFields,
        ).build(),
    )

    val sportEventSelections = listOf(
        CompiledField.Builder(
            "__typename",
            GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "SportEvent",
            possibleTypes = listOf("SportEvent"),
        ).selections(
            SportEventPlaybackSelections.playbackSelections,
        ).build(),
    )

    // The media item is one of several playable types, each with its own fragment.
    val mediaItemSelections = listOf(
        CompiledField.Builder(
            "__typename",
            GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Movie",
            possibleTypes = listOf("Movie"),
        ).selections(movieSelections).build(),
        CompiledFragment.Builder(
            typeCondition = "Clip",
            possibleTypes = listOf("Clip"),
        ).selections(clipSelections).build(),
        CompiledFragment.Builder(
            typeCondition = "Episode",
            possibleTypes = listOf("Episode"),
        ).selections(episodeSelections).build(),
        CompiledFragment.Builder(
            typeCondition = "Channel",
            possibleTypes = listOf("Channel"),
        ).selections(channelSelections).build(),
        CompiledFragment.Builder(
            typeCondition = "SportEvent",
            possibleTypes = listOf("SportEvent"),
        ).selections(sportEventSelections).build(),
    )

    /**
     * The id argument is CompiledVariable("mediaId") rather than a literal, so its value comes
     * from the operation's variables when the query runs. media is typed MediaByMetadataId.type
     * without notNull, so the response may hold null for it. The field builder, the argument and
     * mediaItemSelections are combined by CompiledFieldBuilders.buildFieldWithArgument.
     */
    val mediaQuery = CompiledFieldBuilders.buildFieldWithArgument(
        CompiledArgument.Builder("id", CompiledVariable("mediaId")),
        CompiledField.Builder(
            name = "media",
            type = MediaByMetadataId.type,
        ),
        mediaItemSelections,
    )
}
