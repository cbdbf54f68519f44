/*
 * Describes the selection tree for reading the user's active package: user, then activePackage,
 * then the UserPackage fields from UserPackageSelections, with __typename at the package level.
 * Each level is non-null and takes no arguments. The lists run innermost first, since each refers
 * to the previous one and object properties initialize in order.
 */
package se.tv4.tv4play.gatewayapi.graphql.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledFragment
import com.apollographql.apollo3.api.CompiledNotNullType
import se.tv4.tv4play.gatewayapi.graphql.fragment.selections.UserPackageSelections
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString
import se.tv4.tv4play.gatewayapi.graphql.type.User
import se.tv4.tv4play.gatewayapi.graphql.type.UserPackage

object UserPackageQuerySelections {
    val __activePackage =
        listOf(
            CompiledField.Builder(
                name = "__typename",
                type = CompiledNotNullType(ofType = GraphQLString.type),
            ).build(),
            CompiledFragment.Builder(
                typeCondition = "UserPackage",
                possibleTypes = listOf("UserPackage"),
            ).selections(
                selections = UserPackageSelections.fields,
            ).build(),
        )

    val activePackageFields =
        listOf(
            CompiledField.Builder(
                name = "activePackage",
                type = CompiledNotNullType(ofType = UserPackage.type),
            ).selections(
                selections = __activePackage,
            ).build(),
        )

    /**
     * user itself selects no __typename, only activePackage, unlike the package level below it.
     */
    val userFields =
        listOf(
            CompiledField.Builder(
                name = "user",
                type = CompiledNotNullType(ofType = User.type),
            ).selections(
                selections = activePackageFields,
            ).build(),
        )
}
