/*
 * Loads the user's profile list and the active profile, each filled from the UserProfile fragment
 * (id, name, yearOfBirth, avatarUrl, isChild). It selects the same profiles/activeProfile shape
 * that UpdateUserProfileMutation's ProfileMutationResponse fragment returns, so either reply
 * carries the same profile fields. No variables are sent, and all instances are equal.
 */
package se.tv4.tv4play.gatewayapi.graphql

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import se.tv4.tv4play.gatewayapi.graphql.adapter.UserProfilesQuery_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.fragment.UserProfile
import se.tv4.tv4play.gatewayapi.graphql.selections.UserProfilesQuerySelections

class UserProfilesQuery : Query<UserProfilesQuery.Data> {
    override fun adapter(): ObjectAdapter<Data> = UserProfilesQuery_ResponseAdapter.Data.obj(false)

    /**
     * UserProfile is defined after the query because both profiles and activeProfile spread it.
     */
    override fun document(): String =
        "query UserProfilesQuery { user { profiles { __typename ...UserProfile } activeProfile { __typename ...UserProfile } } }  fragment UserProfile on Profile { id name yearOfBirth avatarUrl isChild }"

    override fun rootField(): CompiledField {
        val builder = CompiledField.Builder("data", se.tv4.tv4play.gatewayapi.graphql.type.Query.type)
        builder.selections(UserProfilesQuerySelections.userFields)
        return builder.build()
    }

    override fun serializeVariables(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
    ) {
    }

    override fun equals(other: Any?): Boolean = other != null && other::class == this::class

    override fun hashCode(): Int = this::class.hashCode()

    override fun id(): String = "7c42b50d2b60d24249db7d21358be7a6cf15db81b64fc8ec652a6f1c9384907a"

    override fun name(): String = "UserProfilesQuery"

    companion object

    data class Data(
        val user: User,
    ) : Query.Data

    /**
     * user itself is non-null, but both of its fields are nullable. A null profiles is distinct
     * from an empty list, and activeProfile can be null even when profiles has entries.
     */
    data class User(
        val profiles: List<Profile>?,
        val activeProfile: ActiveProfile?,
    )

    /**
     * Profile and ActiveProfile have identical fields but are distinct types, so code comparing a
     * list entry with the active profile has to compare their userProfile values.
     */
    data class Profile(
        val __typename: String,
        val userProfile: UserProfile,
    )

    data class ActiveProfile(
        val __typename: String,
        val userProfile: UserProfile,
    )
}
