/*
 * Builds the Apollo selections for the removeProfile mutation. The profilId variable feeds the id
 * argument, and the response applies ProfileMutationResponseSelections.profileFields through a
 * fragment on ProfileMutationResponse.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.ProfileMutationResponseSelections
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.ProfileMutationResponse
import util.CompiledFieldBuilders

object RemoveUserProfileMutationSelections {
    /**
     * possibleTypes holds only ProfileMutationResponse, so profileFields applies only when
     * __typename equals that name. __typename is requested alongside so the parsed response can
     * make that check.
     */
    val profileMutationResponseSelections = listOf(
        CompiledField.Builder(
            name = "__typename",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledFragment.Builder(
            typeCondition = "ProfileMutationResponse",
            possibleTypes = listOf(
                "ProfileMutationResponse",
            ),
        ).selections(ProfileMutationResponseSelections.profileFields).build(),
    )

    /**
     * removeProfile uses ProfileMutationResponse.type without notNull, so the mutation's result
     * may be null. The variable is named profilId, and the operation's variables must use that
     * exact spelling for the id argument to be filled.
     */
    val removeUserProfileMutation = CompiledFieldBuilders.buildFieldWithArgument(
        CompiledArgument.Builder("id", CompiledVariable("profilId")),
        CompiledField.Builder(
            name = "removeProfile",
            type = ProfileMutationResponse.type,
        ),
        profileMutationResponseSelections,
    )
}
