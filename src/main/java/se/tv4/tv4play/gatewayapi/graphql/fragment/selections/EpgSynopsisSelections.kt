/*
 * Lists the five synopsis text variants that an EPG synopsis fragment selects.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import androidx.compose.runtime.internal.StabilityInferred
import com.apollographql.apollo3.api.CompiledField
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString

@StabilityInferred(parameters = 0)
public object EpgSynopsisSelections {
  /**
   * Every variant is nullable, so any of them may be missing in a response, and code reading the
   * synopsis has to handle absent text.
   */
  public val synopsisFields: List<CompiledField> = listOf(
    CompiledField.Builder(
      name = "brief",
      type = GraphQLString.type
    ).build(),
    CompiledField.Builder(
      name = "medium",
      type = GraphQLString.type
    ).build(),
    CompiledField.Builder(
      name = "long",
      type = GraphQLString.type
    ).build(),
    CompiledField.Builder(
      name = "short",
      type = GraphQLString.type
    ).build(),
    CompiledField.Builder(
      name = "extended",
      type = GraphQLString.type
    ).build()
  )
}
