/*
 * Lists the fields selected for a user package: a required name and an optional highlight string
 * that readers must allow to be null.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment.selections

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.notNull
import se.tv4.tv4play.gatewayapi.graphql.type.GraphQLString

object UserPackageSelections {

    val fields = listOf(
        CompiledField.Builder(
            name = "name",
            type = GraphQLString.type.notNull(),
        ).build(),
        CompiledField.Builder(
            name = "highlight",
            type = GraphQLString.type,
        ).build(),
    )
}
