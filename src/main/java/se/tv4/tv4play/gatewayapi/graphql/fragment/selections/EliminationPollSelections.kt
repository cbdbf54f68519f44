/*
 * Describes, as Apollo compiled selections, the field tree that an elimination poll fragment
 * requests. It covers the poll's own values, its list of options (each with an id and a
 * contestant), its rules, and its list of eliminated contestants. The lists are built from the
 * bottom up, so each nested list is declared before the field that points to it. Both contestant
 * parts reuse ContestantSelections.contestantFields through a fragment with a type condition.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.Contestant
import se.tv4.tv4play.gatewayapi.graphql.type.EliminationPollOption
import se.tv4.tv4play.gatewayapi.graphql.type.EliminationPollRules
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLInt
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.PollStatus

@StabilityInferred(parameters = 0)
public object EliminationPollSelections {
  /**
   * __typename is selected next to the Contestant fragment so that the returned object's concrete
   * type can be checked against the fragment's type condition before the shared contestant fields
   * are applied.
   */
  public val contestantSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
      typeCondition = "Contestant",
      possibleTypes = listOf("Contestant")
    ).selections(
      selections = ContestantSelections.contestantFields
    ).build()
  )

  /**
   * This must come after contestantSelections. Properties of an object initialize from top to
   * bottom, so a list declared further down would not yet be set when this one is built.
   */
  public val optionFields: List<CompiledField> = listOf(
    CompiledField.Builder(
      name = "id",
      type = GraphQLID.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "contestant",
      type = Contestant.type.notNull()
    ).selections(
      selections = contestantSelections
    ).build()
  )

  /**
   * maxVotesPerOption is non-null, so a rules object without it does not fit this selection.
   */
  public val rulesFields: List<CompiledField> = listOf(
    CompiledField.Builder(
      name = "maxVotesPerOption",
      type = GraphQLInt.type.notNull()
    ).build()
  )

  /**
   * This has the same shape as contestantSelections but is kept as a separate list for the
   * eliminatedContestants field.
   */
  public val eliminatedContestantSelections: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "__typename",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledFragment.Builder(
      typeCondition = "Contestant",
      possibleTypes = listOf("Contestant")
    ).selections(
      selections = ContestantSelections.contestantFields
    ).build()
  )

  /**
   * A type such as GraphQLString.type.notNull().list().notNull() means a required list whose items
   * are also required, as with liveTriggerTimestamps. Because subtitle is aliased, it appears in
   * responses under the key eliminationPollSubtitle rather than subtitle.
   */
  public val pollFields: List<CompiledField> = listOf(
    CompiledField.Builder(
      name = "id",
      type = GraphQLID.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "status",
      type = PollStatus.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "liveTriggerTimestamps",
      type = GraphQLString.type.notNull().list().notNull()
    ).build(),
    CompiledField.Builder(
      name = "title",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "subtitle",
      type = GraphQLString.type.notNull()
    ).alias("eliminationPollSubtitle").build(),
    CompiledField.Builder(
      name = "options",
      type = EliminationPollOption.type.notNull().list().notNull()
    ).selections(
      selections = optionFields
    ).build(),
    CompiledField.Builder(
      name = "rules",
      type = EliminationPollRules.type.notNull()
    ).selections(
      selections = rulesFields
    ).build(),
    CompiledField.Builder(
      name = "backgroundColor",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "accentColor",
      type = GraphQLString.type.notNull()
    ).build(),
    CompiledField.Builder(
      name = "eliminatedContestants",
      type = Contestant.type.notNull().list().notNull()
    ).selections(
      selections = eliminatedContestantSelections
    ).build()
  )
}
