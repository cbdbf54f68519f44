/*
 * Describes what a profile mutation returns: the full list of profiles and the optional active
 * profile, both read through UserProfileSelections.selections under a Profile type condition.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.Profile

object ProfileMutationResponseSelections {
    /**
     * Used for each entry of profiles. It matches activeProfileSelections field for field, but
     * each parent field keeps its own list.
     */
    val profileFragmentSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Profile",
            possibleTypes = listOf("Profile"),
        ).selections(
            selections = UserProfileSelections.selections,
        ).build(),
    )

    val activeProfileSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "Profile",
            possibleTypes = listOf("Profile"),
        ).selections(
            selections = UserProfileSelections.selections,
        ).build(),
    )

    /**
     * profiles is [Profile!]!, so neither the list nor its entries can be null. activeProfile is
     * nullable and may be absent from the response.
     */
    val profileFields = listOf(
        CompiledField.Builder(
            name = "profiles",
            type = Profile.type.notNull().list().notNull(),
        ).selections(
            selections = profileFragmentSelections,
        ).build(),
        CompiledField.Builder(
            name = "activeProfile",
            type = Profile.type,
        ).selections(
            selections = activeProfileSelections,
        ).build(),
    )
}
