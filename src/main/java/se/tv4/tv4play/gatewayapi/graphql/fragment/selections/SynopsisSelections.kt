/*
 * Lists the synopsis text fields a fragment selects. brief is declared non-null, while medium and
 * long are nullable, so readers must handle their absence.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString

object SynopsisSelections {

    val fields = listOf(
        CompiledField.Builder(
            name = "brief",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "medium",
            type = GraphQLString.type,
        ).build(),
        CompiledField.Builder(
            name = "long",
            type = GraphQLString.type,
        ).build(),
    )
}
