/*
 * Builds the Apollo selections for the mutation that removes an entry from continue watching. The
 * entryId variable is passed as its continueWatchingEntryId argument, and only the
 * continueWatchingEntryId string is read back.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.RemoveFromContinueWatchingResponse
import util.CompiledFieldBuilders

object RemoveFromContinueWatchingMutationSelections {
    val continueWatchingEntryIdSelections = listOf(
        CompiledField.Builder(
            name = "continueWatchingEntryId",
            type = GraphQLString.type.notNull(),
        ).build(),
    )
    /**
     * Both the removeFromContinueWatching response and its single selected field are declared
     * non-null, so a result that parses against these selections carries an entry id.
     */
    val removeFromContinueWatchingMutation = CompiledFieldBuilders.buildFieldWithArgument(
        CompiledArgument.Builder("continueWatchingEntryId", CompiledVariable("entryId")),
        CompiledField.Builder(
            name = "removeFromContinueWatching",
            type = RemoveFromContinueWatchingResponse.type.notNull(),
        ),
        continueWatchingEntryIdSelections,
    )
}
