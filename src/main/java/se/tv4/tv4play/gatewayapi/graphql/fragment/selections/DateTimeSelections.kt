/*
 * Selects three non-null string forms of one date-time: a readable date and time, a readable date
 * only and an ISO string. No scalar parsing happens here, so callers receive all three as plain
 * strings.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString

object DateTimeSelections {
    val dateTimeFields: List<CompiledField> = listOf(
        CompiledField.Builder(
            name = "readableDateTime", 
            type = GraphQLString.type.notNull())
            .build(),
        CompiledField.Builder(
            name = "readableDate", 
            type = GraphQLString.type.notNull())
            .build(),
        CompiledField.Builder(
            name = "isoString", 
            type = GraphQLString.type.notNull())
            .build()
    )
}
