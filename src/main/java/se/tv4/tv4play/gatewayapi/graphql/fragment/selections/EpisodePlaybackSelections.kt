/*
 * Describes the selections for an episode playback fragment. It combines the shared Episode
 * fragment fields with playback state: an optional progress object that holds a position, and a
 * required end-screen load threshold.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLFloat
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLInt
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Progress

@StabilityInferred(parameters = 0)
public object EpisodePlaybackSelections {
  /**
   * position is a non-null float, so whenever progress is present it carries a position.
   */
  public val progressFields: List<CompiledField> = listOf(
    CompiledField.Builder(
      name = "position",
      type = GraphQLFloat.type.notNull()
    ).build()
  )

  /**
   * This mixes a fragment with a type condition and plain fields on the same object. __typename
   * allows the Episode fragment's fields to be applied, while progress and endScreenLoadThreshold
   * are selected directly. progress has no notNull(), so it may be null, whereas
   * endScreenLoadThreshold is a required integer.
   */
  public val episodePlaybackFields: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
      typeCondition = "Episode",
      possibleTypes = listOf("Episode")
    ).selections(
      selections = EpisodeSelections.episodeFields
    ).build(),
    CompiledField.Builder(
      name = "progress",
      type = Progress.type
    ).selections(
      selections = progressFields
    ).build(),
    CompiledField.Builder(
      name = "endScreenLoadThreshold",
      type = GraphQLInt.type.notNull()
    ).build()
  )
}
