/*
 * Declares the selection tree for the channels query as Apollo compiled fields. The root channels
 * field takes no arguments, and each element is read through the shared channel fragment after its
 * __typename.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.ChannelSelections
import se.tv4.tv4play.gatewayapi.graphql.type.Channel
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString

object ChannelsQuerySelections {
    val __channelSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Channel",
            possibleTypes = listOf(
                "Channel"
            )
        ).selections(
            selections = ChannelSelections.channelFields
        ).build()
    )

    /**
     * Calling notNull() and then list() gives [Channel!]: the list itself may be null, but its
     * elements may not.
     */
    val channelsQuery = listOf(
        CompiledField.Builder(
            name = "channels",
            type = Channel.channelType.notNull().list()
        ).selections(
            selections = __channelSelections
        ).build()
    )
}
