/*
 * Builds the selection tree for a video object: a non-null id, a live flag, a nested access object
 * and a nested duration object. The init block builds the inner lists first and then attaches each
 * one to the field that owns it. That leaves videoSelections as the root list that other selection
 * sets can embed.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledNotNullType
import com.apollographql.apollo3.api.CompiledSelection

import se.tv4.tv4play.gatewayapi.graphql.type.Access
import se.tv4.tv4play.gatewayapi.graphql.type.Duration
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLBoolean
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLID
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString

public object VideoSelections {
  public val accessSelections: List<CompiledField>

  public val durationSelections: List<CompiledSelection>

  public val videoSelections: List<CompiledField>

  init {
    // Access carries a single non-null boolean. This list must be assigned before videoSelections
    // reads it, because Kotlin rejects reading an unassigned val inside init.
    accessSelections = listOf(
        CompiledField.Builder(
          name = "hasAccess",
          type = CompiledNotNullType(GraphQLBoolean.type)
        ).build()
    )
    // The __typename field lets the response reader check the object's type against possibleTypes.
    // Only a value typed Duration gets the fields from DurationSelections, and any other type
    // keeps just __typename.
    durationSelections = listOf(
        CompiledField.Builder(
          name = "__typename",
          type = CompiledNotNullType(GraphQLString.type)
        )
        .build(),
        CompiledFragment.Builder(
          typeCondition = "Duration",
          possibleTypes = listOf(
            "Duration"
          )
        ).selections(
          DurationSelections.durationFields
        )
        .build()
    )
    videoSelections = listOf(
        CompiledField.Builder(
          name = "id",
          type = CompiledNotNullType(GraphQLID.type)
        )
        .build(),
        CompiledField.Builder(
          name = "isLiveContent",
          type = CompiledNotNullType(GraphQLBoolean.type)
        )
        .build(),
        CompiledField.Builder(
          name = "access",
          type = CompiledNotNullType(Access.type)
        )
        .selections(
          accessSelections
        )
        .build(),
        CompiledField.Builder(
          name = "duration",
          type = CompiledNotNullType(Duration.type)
        )
        .selections(
          durationSelections
        )
        .build()
    )
  }
}
