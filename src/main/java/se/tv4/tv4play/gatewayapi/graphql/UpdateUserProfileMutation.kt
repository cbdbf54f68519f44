/*
 * Sends a profile update to the GraphQL gateway and parses the updated profile list and active
 * profile that come back. Each instance holds one input value. When the request is written,
 * serializeVariables passes that value to the variables adapter. document() supplies the query
 * text, rootField() supplies the matching selection tree, and adapter() turns the JSON reply into
 * Data. Equality and hashing depend only on input, so two instances built from equal inputs count
 * as the same operation.
 */
package se.tv4.tv4play.gatewayapi.graphql

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import se.tv4.tv4play.gatewayapi.graphql.adapter.UpdateUserProfileMutation_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.adapter.UpdateUserProfileMutation_VariablesAdapter
import se.tv4.tv4play.gatewayapi.graphql.fragment.ProfileMutationResponse
import se.tv4.tv4play.gatewayapi.graphql.selections.UpdateUserProfileMutationSelections
import se.tv4.tv4play.gatewayapi.graphql.type.UpdateProfileMutationInput

class UpdateUserProfileMutation(
    val input: UpdateProfileMutationInput,
) : Mutation<UpdateUserProfileMutation.Data> {
    override fun adapter(): ObjectAdapter<Data> = UpdateUserProfileMutation_ResponseAdapter.Data.obj(false)

    /**
     * The text declares $input as non-null and defines both fragments it relies on.
     * ProfileMutationResponse spreads UserProfile, so UserProfile must be defined here too or that
     * inner spread could not be resolved.
     */
    override fun document(): String =
        "mutation UpdateUserProfileMutation(\$input: UpdateProfileMutationInput!) { updateProfile(input: \$input) { __typename ...ProfileMutationResponse } }  fragment UserProfile on Profile { id name yearOfBirth avatarUrl isChild }  fragment ProfileMutationResponse on ProfileMutationResponse { profiles { __typename ...UserProfile } activeProfile { __typename ...UserProfile } }"

    /**
     * The root field is named "data" and typed as the schema's Mutation root. Its selections come
     * from updateProfileFields, which must describe the same fields as the document text.
     */
    override fun rootField(): CompiledField {
        val builder = CompiledField.Builder("data", se.tv4.tv4play.gatewayapi.graphql.type.Mutation.type)
        builder.selections(UpdateUserProfileMutationSelections.updateProfileFields)
        return builder.build()
    }

    override fun serializeVariables(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
    ) {
        UpdateUserProfileMutation_VariablesAdapter.serializeVariables(writer, customScalarAdapters, this)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UpdateUserProfileMutation) return false
        // Only input is compared, because it is the instance's sole state; hashCode below uses the
        // same value so the two stay consistent.
        return input == other.input
    }

    override fun hashCode(): Int = input.hashCode()

    /**
     * A constant that is the same for every input value; it names the operation text, not the
     * variables.
     */
    override fun id(): String = "4d42d6686f44b6c82bd6f2891590a61e86ad296d8ced574bcb4cf1dcc77d0542"

    override fun name(): String = "UpdateUserProfileMutation"

    override fun toString(): String = "UpdateUserProfileMutation(input=$input)"

    companion object

    /**
     * updateProfile is nullable, so a reply carrying null for it yields Data(null) and callers
     * must check it before use.
     */
    data class Data(
        val updateProfile: UpdateProfile?,
    ) : Mutation.Data

    /**
     * __typename is kept next to the fragment data so the concrete response type from the reply
     * stays available.
     */
    data class UpdateProfile(
        val __typename: String,
        val profileMutationResponse: ProfileMutationResponse,
    )
}
