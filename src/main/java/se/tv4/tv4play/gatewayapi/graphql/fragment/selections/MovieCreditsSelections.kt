/*
 * Builds the credit selections for a movie: a list of actors and a list of directors. Actors
 * resolve through an Actor fragment over ActorCreditSelections, and directors through a Credit
 * fragment over CreditSelections. creditFields is the root and is declared after both fragment
 * lists it reads.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.Actor
import se.tv4.tv4play.gatewayapi.graphql.type.Credit
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString

object MovieCreditsSelections {
    /**
     * Actor entries select ActorCreditSelections.actorCreditFields under a fragment typed Actor.
     */
    val actorCredit = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Actor",
            possibleTypes = listOf("Actor")
        ).selections(ActorCreditSelections.actorCreditFields).build()
    )

    /**
     * Director entries reuse CreditSelections.selections under a fragment typed Credit.
     */
    val creditFragment = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Credit",
            possibleTypes = listOf("Credit")
        ).selections(CreditSelections.selections).build()
    )

    /**
     * Both lists are non-null with non-null entries, so a movie with no credits gives empty lists
     * rather than null.
     */
    val creditFields = listOf(
        CompiledField
            .Builder(
                name = "actors",
                type = Actor.type.notNull().list().notNull()
            )
            .selections(actorCredit)
            .build(),
        CompiledField
            .Builder(
                name = "directors",
                type = Credit.type.notNull().list().notNull()
            )
            .selections(creditFragment)
            .build()
    )
}
