/*
 * Describes, as Apollo CompiledField and CompiledFragment trees, the credit fields a series
 * selects: actors, directors and hosts. Each is a list whose items carry __typename plus an inline
 * fragment on one concrete type. The per-role item lists are declared first and then referenced
 * from creditFields, because object properties are initialized in declaration order. The item
 * fields themselves come from ActorCreditSelections and CreditSelections.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.Actor
import se.tv4.tv4play.gatewayapi.graphql.type.Credit
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import util.CompiledFieldBuilders

object SeriesCreditsSelections {
  /**
   * Because possibleTypes holds only Actor, the ActorCreditSelections fields apply to an item only
   * when its __typename is "Actor".
   */
  @JvmField
  val actorSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "Actor",
            possibleTypes = listOf("Actor")
        )
            .selections(
                selections = ActorCreditSelections.actorCreditFields
            )
            .build()
      )

  @JvmField
  val directorSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "Credit",
            possibleTypes = listOf("Credit")
        )
            .selections(
                selections = CreditSelections.selections
            )
            .build()
      )

  /**
   * Same content as directorSelections but a separate list, so changing one role's fields leaves
   * the other untouched.
   */
  @JvmField
  val hostSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull()
        )
            .build(),
        CompiledFragment.Builder(
            typeCondition = "Credit",
            possibleTypes = listOf("Credit")
        )
            .selections(
                selections = CreditSelections.selections
            )
            .build()
      )

  /**
   * SeriesSelections.creditsSelections spreads this list. No notNull is applied here, and the list
   * wrapping of each field comes from CompiledFieldBuilders.listType.
   */
  @JvmField
  val creditFields = listOf(
        CompiledField.Builder(
            name = "actors",
            type = CompiledFieldBuilders.listType(Actor.type)
        )
            .selections(
                selections = actorSelections
            )
            .build(),
        CompiledField.Builder(
            name = "directors",
            type = CompiledFieldBuilders.listType(Credit.type)
        )
            .selections(
                selections = directorSelections
            )
            .build(),
        CompiledField.Builder(
            name = "hosts",
            type = CompiledFieldBuilders.listType(Credit.type)
        )
            .selections(
                selections = hostSelections
            )
            .build()
      )
}
