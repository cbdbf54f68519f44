/*
 * Declares the selection tree for loading one episode through the media field, which looks media
 * up by the metadata id taken from the episodeId variable. Only the Episode branch selects fields.
 * If the id resolves to another media type, the result carries just __typename.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.EpisodeSelections
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.MediaByMetadataId

object EpisodeQuerySelections {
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
     * The outer Episode condition wraps __episodeSelections, which repeats the typename and
     * condition before reaching the shared episode fields. Both levels must match Episode for any
     * of those fields to be read.
     */
    val __mediaEpisodeSelections = listOf(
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
        ).build()
    )

    /**
     * media is nullable, so an id with no matching media can come back as null. The argument name
     * id is filled from the episodeId variable.
     */
    val mediaQuery = listOf(
        CompiledField.Builder(
            name = "media",
            type = MediaByMetadataId.type
        ).arguments(
            listOf(
                CompiledArgument.Builder(
                    name = "id",
                    value = CompiledVariable("episodeId")
                ).build()
            )
        ).selections(
            selections = __mediaEpisodeSelections
        ).build()
    )
}
