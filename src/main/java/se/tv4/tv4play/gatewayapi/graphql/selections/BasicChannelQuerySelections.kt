/*
 * Describes a query for one channel, chosen by the channelId variable. The result passes through
 * two levels of Channel fragments. The outer list matches __typename against Channel and applies
 * channelFragmentSelections, which checks __typename again before applying the fields from
 * BasicChannelSelections. Lists are assigned from the inside out, since each reads the one before
 * it.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledNotNullType
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable

import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.BasicChannelSelections
import se.tv4.tv4play.gatewayapi.graphql.type.Channel
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString

public object BasicChannelQuerySelections {
  public val channelSelections: List<CompiledField>

  public val channelFragmentSelections: List<CompiledSelection>

  public val nestedChannelSelections: List<CompiledSelection>

  init {
    channelFragmentSelections = listOf(
        CompiledField.Builder(
          name = "__typename",
          type = CompiledNotNullType(GraphQLString.type)
        )
        .build(),
        CompiledFragment.Builder(
          typeCondition = "Channel",
          possibleTypes = listOf(
            "Channel"
          )
        ).selections(
          BasicChannelSelections.basicChannelFields
        )
        .build()
    )
    // Wrapping channelFragmentSelections in a second Channel fragment checks the same condition at
    // both levels. An object that is not a Channel yields only __typename.
    nestedChannelSelections = listOf(
        CompiledField.Builder(
          name = "__typename",
          type = CompiledNotNullType(GraphQLString.type)
        )
        .build(),
        CompiledFragment.Builder(
          typeCondition = "Channel",
          possibleTypes = listOf(
            "Channel"
          )
        ).selections(
          channelFragmentSelections
        )
        .build()
    )
    // The id argument is bound at run time from channelId. The type is used exactly as given by
    // Channel.channelType, with no extra CompiledNotNullType wrapper.
    channelSelections = listOf(
        CompiledField.Builder(
          name = "channel",
          type = Channel.channelType
        )
        .arguments(listOf(
          CompiledArgument.Builder("id", CompiledVariable("channelId")).build()
        ))
        .selections(
          nestedChannelSelections
        )
        .build()
    )
  }
}
