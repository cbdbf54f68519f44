/*
 * Describes a suggested episode as Apollo compiled selections: an id, an optional
 * humanCallToAction and a required episode object. The episode object reuses
 * EpisodeSelections.episodeFields through a fragment on Episode. episodeSelections is declared
 * above fields so it is set when fields is built.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CustomScalarType
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.Episode
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLBoolean
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString

object SuggestedEpisodeSelections {

    private val stringType: CustomScalarType = GraphQLString.type

    /**
     * isStartOverEnabled sits beside the Episode fragment rather than inside it, so it is
     * requested on the episode object whatever the type condition matches. As a non-null Boolean,
     * it must always be present.
     */
    val episodeSelections: List<CompiledSelection> = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = stringType.notNull(),
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "Episode",
            possibleTypes = listOf("Episode"),
        )
            .selections(
                selections = EpisodeSelections.episodeFields,
            )
            .build(),
        CompiledField.Builder(
            name = "isStartOverEnabled",
            type = GraphQLBoolean.type.notNull(),
        )
            .build(),
    )

    val fields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "id",
            type = GraphQLID.type.notNull(),
        )
            .build(),
        CompiledField.Builder(name = "humanCallToAction", type = stringType).build(),
        CompiledField.Builder(
            name = "episode",
            type = Episode.type.notNull(),
        )
            .selections(
                selections = episodeSelections,
            )
            .build(),
    )
}
