/*
 * Declares the selection tree for a query that fetches one channel by id, built from Apollo
 * compiled-field objects that Apollo walks when it reads or writes response data. The root channel
 * field passes its result to the full-day EPG channel fragment.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.FullDayEpgChannelSelections
import se.tv4.tv4play.gatewayapi.graphql.type.Channel
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString

object ChannelQuerySelections {
    /**
     * Pairs __typename with a Channel-only fragment, so the fragment's fields are read only when
     * the returned typename is Channel.
     */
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
            selections = FullDayEpgChannelSelections.fullDayEpgChannelFields
        ).build()
    )

    /**
     * The id argument is bound to the channelId operation variable, and channel is nullable, so a
     * lookup may yield null.
     */
    val channelQuery = listOf(
        CompiledField.Builder(
            name = "channel",
            type = Channel.channelType
        ).arguments(
            listOf(
                CompiledArgument.Builder(
                    name = "id",
                    value = CompiledVariable("channelId")
                ).build()
            )
        ).selections(
            selections = __channelSelections
        ).build()
    )
}
