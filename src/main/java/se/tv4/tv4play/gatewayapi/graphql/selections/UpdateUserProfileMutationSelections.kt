/*
 * Describes the selection tree for a profile-update mutation: updateProfile takes its input from
 * the operation variable input and returns a ProfileMutationResponse whose fields come from
 * ProfileMutationResponseSelections. __updateProfile sits first since updateProfileFields refers
 * to it and object properties initialize in order.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledNotNullType
import com.apollographql.apollo3.api.CompiledVariable
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.ProfileMutationResponseSelections
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.ProfileMutationResponse

object UpdateUserProfileMutationSelections {
    /**
     * The fragment's fields apply only when __typename is ProfileMutationResponse; any other name
     * leaves just the type name.
     */
    val __updateProfile =
        listOf(
            CompiledField.Builder(
                name = "__typename",
                type = CompiledNotNullType(ofType = GraphQLString.type),
            ).build(),
            CompiledFragment.Builder(
                typeCondition = "ProfileMutationResponse",
                possibleTypes = listOf("ProfileMutationResponse"),
            ).selections(
                selections = ProfileMutationResponseSelections.profileFields,
            ).build(),
        )

    /**
     * The response type is not wrapped non-null, so the mutation result may be null and callers
     * must handle that case. The variable input must be set on each call.
     */
    val updateProfileFields =
        listOf(
            CompiledField.Builder(
                name = "updateProfile",
                type = ProfileMutationResponse.type,
            ).arguments(
                arguments =
                    listOf(
                        CompiledArgument
                            .Builder(
                                name = "input",
                                value =
                                    CompiledVariable(
                                        name = "input",
                                    ),
                            ).build(),
                    ),
            ).selections(
                selections = __updateProfile,
            ).build(),
        )
}
