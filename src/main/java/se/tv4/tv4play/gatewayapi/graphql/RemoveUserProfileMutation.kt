/*
 * Describes a GraphQL mutation that removes a user profile by profilId and reads back the profile
 * state the server returns. Apollo writes profilId as the id argument and parses the reply into
 * Data. Data's removeProfile may be null. When it is present, RemoveProfile keeps its __typename
 * together with the ProfileMutationResponse fragment data. That fragment carries the remaining
 * profiles and the active profile, both shaped by the UserProfile fragment.
 */
package se.tv4.tv4play.gatewayapi.graphql

import androidx.compose.runtime.internal.StabilityInferred

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import se.tv4.tv4play.gatewayapi.graphql.adapter.RemoveUserProfileMutation_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.adapter.RemoveUserProfileMutation_VariablesAdapter
import se.tv4.tv4play.gatewayapi.graphql.fragment.ProfileMutationResponse
import se.tv4.tv4play.gatewayapi.graphql.selections.RemoveUserProfileMutationSelections

@StabilityInferred(parameters = 1)
data class RemoveUserProfileMutation(
  val profilId: String
) : Mutation<RemoveUserProfileMutation.Data> {

  /**
   * A fixed operation id that Apollo can send in place of the document text, so it must stay in
   * step with OPERATION_DOCUMENT.
   */
  override fun id(): String = "7eaa26f8ede59239b049daa086a4f36ad54fe7e1ee85ca7d658f13fd22979699"

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  /**
   * Writes profilId under the name profilId, spelled exactly as $profilId is spelled in the
   * document.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters)
      = RemoveUserProfileMutation_VariablesAdapter.serializeVariables(writer, customScalarAdapters, this)

  override fun adapter(): ObjectAdapter<Data> = RemoveUserProfileMutation_ResponseAdapter.Data.obj(false)

  override fun rootField(): CompiledField = CompiledField.Builder(
          name = "data",
          type = se.tv4.tv4play.gatewayapi.graphql.type.Mutation.type
      )
      .selections(RemoveUserProfileMutationSelections.removeUserProfileMutation)
      .build()

  /**
   * removeProfile is nullable, so callers must handle a reply in which the field is null.
   */
  @StabilityInferred(parameters = 1)
  data class Data(
    val removeProfile: RemoveProfile?
  ) : Mutation.Data

  /**
   * The fragment's fields are spread on the same object rather than nested, so they sit beside
   * __typename in profileMutationResponse.
   */
  @StabilityInferred(parameters = 1)
  data class RemoveProfile(
    val __typename: String,
    val profileMutationResponse: ProfileMutationResponse
  )

  companion object {
    /**
     * The operation spreads ProfileMutationResponse, which in turn spreads UserProfile. Both
     * fragment definitions are therefore appended to the document, because the server needs every
     * spread fragment defined in the same request.
     */
    const val OPERATION_DOCUMENT: String =
        "mutation RemoveUserProfileMutation(${'$'}profilId: String!) { removeProfile(id: ${'$'}profilId) { __typename ...ProfileMutationResponse } }" +
        "  fragment UserProfile on Profile { id name yearOfBirth avatarUrl isChild }" +
        "  fragment ProfileMutationResponse on ProfileMutationResponse { profiles { __typename ...UserProfile } activeProfile { __typename ...UserProfile } }"

    const val OPERATION_NAME: String = "RemoveUserProfileMutation"
  }
}
