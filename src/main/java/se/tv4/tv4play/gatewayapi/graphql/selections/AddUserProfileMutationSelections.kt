/*
 * Describes the response of the addProfile mutation, which passes the operation's input variable
 * as its input argument. The response is read through a fragment whose fields come from
 * ProfileMutationResponseSelections. That fragment list is assigned first because
 * addUserProfileSelections embeds it.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledNotNullType
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable

import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.ProfileMutationResponseSelections
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.ProfileMutationResponse

public object AddUserProfileMutationSelections {
  public val addUserProfileSelections: List<CompiledField>

  public val profileMutationResponseSelections: List<CompiledSelection>

  init {
    // The profile fields apply only when __typename is ProfileMutationResponse.
    profileMutationResponseSelections = listOf(
        CompiledField.Builder(
          name = "__typename",
          type = CompiledNotNullType(GraphQLString.type)
        )
        .build(),
        CompiledFragment.Builder(
          typeCondition = "ProfileMutationResponse",
          possibleTypes = listOf(
            "ProfileMutationResponse"
          )
        ).selections(
          ProfileMutationResponseSelections.profileFields
        )
        .build()
    )
    // The field name sent is addProfile. Its type is not wrapped in CompiledNotNullType, so a null
    // response is allowed.
    addUserProfileSelections = listOf(
        CompiledField.Builder(
          name = "addProfile",
          type = ProfileMutationResponse.type
        )
        .arguments(listOf(
          CompiledArgument.Builder("input", CompiledVariable("input")).build()
        ))
        .selections(
          profileMutationResponseSelections
        )
        .build()
    )
  }
}
