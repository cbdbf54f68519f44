/*
 * Fetches the name and highlight of the signed-in user's active package through the UserPackage
 * fragment. It has no variables, so nothing is serialized and all instances are equal. adapter()
 * parses the reply into Data, then User, then ActivePackage, whose userPackage field holds the
 * fragment's fields.
 */
package se.tv4.tv4play.gatewayapi.graphql

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import se.tv4.tv4play.gatewayapi.graphql.adapter.UserPackageQuery_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.fragment.UserPackage
import se.tv4.tv4play.gatewayapi.graphql.selections.UserPackageQuerySelections

/**
 * Get the package information of the user
 */
class UserPackageQuery : Query<UserPackageQuery.Data> {
    override fun adapter(): ObjectAdapter<Data> = UserPackageQuery_ResponseAdapter.Data.obj(false)

    /**
     * The fragment definition is appended after the query so the ...UserPackage spread inside
     * activePackage can be resolved.
     */
    override fun document(): String =
        "query UserPackageQuery { user { activePackage { __typename ...UserPackage } } }  fragment UserPackage on UserPackage { name highlight }"

    override fun rootField(): CompiledField {
        val builder = CompiledField.Builder("data", se.tv4.tv4play.gatewayapi.graphql.type.Query.type)
        builder.selections(UserPackageQuerySelections.userFields)
        return builder.build()
    }

    override fun serializeVariables(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
    ) {
    }

    /**
     * With no fields to compare, equality rests on the class alone, which makes any two instances
     * interchangeable.
     */
    override fun equals(other: Any?): Boolean = other != null && other::class == this::class

    override fun hashCode(): Int = this::class.hashCode()

    override fun id(): String = "3cacd218377b01df14009caa2e59b7f9dcbd5e4d4992878af7b771e7d79725f6"

    override fun name(): String = "UserPackageQuery"

    companion object

    /**
     * user is declared non-null here, and so is activePackage below, so readers of Data need no
     * null checks along this path.
     */
    data class Data(
        val user: User,
    ) : Query.Data

    data class User(
        val activePackage: ActivePackage,
    )

    /**
     * The __typename from the reply is stored beside the fragment data rather than inside it.
     */
    data class ActivePackage(
        val __typename: String,
        val userPackage: UserPackage,
    )
}
