/*
 * Describes the selection tree for reading a user's profiles: user holds a profiles list and an
 * activeProfile, and both read the fields of UserProfileSelections behind a Profile fragment. The
 * two inner lists are declared before userPackageFields, and that list before userFields. Object
 * properties initialize top to bottom, so a reference to a later property would see null.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledListType
import com.apollographql.apollo3.api.CompiledNotNullType
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.UserProfileSelections
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Profile
import se.tv4.tv4play.gatewayapi.graphql.type.User

object UserProfilesQuerySelections {
    val __profilesFields =
        listOf(
            CompiledField.Builder(
                name = "__typename",
                type = CompiledNotNullType(ofType = GraphQLString.type),
            ).build(),
            CompiledFragment.Builder(
                typeCondition = "Profile",
                possibleTypes = listOf("Profile"),
            ).selections(
                selections = UserProfileSelections.selections,
            ).build(),
        )

    /**
     * Holds the same entries as __profilesFields, so profiles and activeProfile are read with the
     * same fields; editing only one list makes them differ.
     */
    val __activeProfileFields =
        listOf(
            CompiledField.Builder(
                name = "__typename",
                type = CompiledNotNullType(ofType = GraphQLString.type),
            ).build(),
            CompiledFragment.Builder(
                typeCondition = "Profile",
                possibleTypes = listOf("Profile"),
            ).selections(
                selections = UserProfileSelections.selections,
            ).build(),
        )

    /**
     * profiles may be null but its entries may not, and activeProfile may be null. Both sit in one
     * list, so user selects these two fields side by side.
     */
    val userPackageFields =
        listOf(
            CompiledField.Builder(
                name = "profiles",
                type = CompiledListType(ofType = CompiledNotNullType(ofType = Profile.type)),
            ).selections(
                selections = __profilesFields,
            ).build(),
            CompiledField.Builder(
                name = "activeProfile",
                type = Profile.type,
            ).selections(
                selections = __activeProfileFields,
            ).build(),
        )

    val userFields =
        listOf(
            CompiledField.Builder(
                name = "user",
                type = CompiledNotNullType(ofType = User.type),
            ).selections(
                selections = userPackageFields,
            ).build(),
        )
}
