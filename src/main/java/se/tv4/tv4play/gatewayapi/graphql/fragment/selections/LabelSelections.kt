/*
 * Lists the fields read for a label: a non-null id and hideOnPanels flag, and three nullable
 * strings for airtime, announcement and recurringBroadcast.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.notNull
import util.CompiledFieldBuilders
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLBoolean
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString

object LabelSelections {
  /**
   * announcement and recurringBroadcast go through CompiledFieldBuilders.plainField instead of the
   * builder chain used for the other three. All five are leaf fields with no sub-selections.
   */
  val labelFields = listOf(
    CompiledField.Builder(
      name = "id",
      `type` = GraphQLID.type.notNull()
    )
      .build(),
    CompiledField.Builder(
      name = "airtime",
      `type` = GraphQLString.type
    )
      .build(),
    CompiledFieldBuilders.plainField(
      name = "announcement",
      type = GraphQLString.type
    ),
    CompiledFieldBuilders.plainField(
      name = "recurringBroadcast",
      type = GraphQLString.type
    ),
    CompiledField.Builder(
      name = "hideOnPanels",
      `type` = GraphQLBoolean.type.notNull()
    )
      .build()
  )
}
