/*
 * Describes a query for the list of channels, taking no arguments. Each element is read through
 * two nested Channel fragments, and the inner one adds the fields from BasicChannelSelections. The
 * lists are built from the inside out so every outer list can read the one it embeds.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledListType
import com.apollographql.apollo3.api.CompiledNotNullType
import com.apollographql.apollo3.api.CompiledSelection

import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.BasicChannelSelections
import se.tv4.tv4play.gatewayapi.graphql.type.Channel
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString

public object BasicChannelsQuerySelections {
  public val channelsSelections: List<CompiledField>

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
    // An element whose __typename is not Channel keeps only __typename at both levels.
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
    // The element type Channel.channelType is wrapped only in CompiledListType. There is no
    // CompiledNotNullType around the list, so the channels field itself may be null.
    channelsSelections = listOf(
        CompiledField.Builder(
          name = "channels",
          type = CompiledListType(Channel.channelType)
        )
        .selections(
          nestedChannelSelections
        )
        .build()
    )
  }
}
