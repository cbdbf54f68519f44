/*
 * Asks the gateway for the list of avatar URLs. The operation takes no variables, so
 * serializeVariables writes nothing and every instance describes the same request.
 */
package se.tv4.tv4play.gatewayapi.graphql

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import se.tv4.tv4play.gatewayapi.graphql.adapter.UserAvatarUrlsQuery_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.selections.UserAvatarUrlsQuerySelections

class UserAvatarUrlsQuery : Query<UserAvatarUrlsQuery.Data> {
    override fun adapter(): ObjectAdapter<Data> = UserAvatarUrlsQuery_ResponseAdapter.Data.obj(false)

    override fun document(): String = "query UserAvatarUrlsQuery { avatars }"

    override fun rootField(): CompiledField {
        val builder = CompiledField.Builder("data", se.tv4.tv4play.gatewayapi.graphql.type.Query.type)
        builder.selections(UserAvatarUrlsQuerySelections.root)
        return builder.build()
    }

    override fun serializeVariables(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
    ) {
    }

    /**
     * There is no state to compare, so any two instances of this class are equal. hashCode hashes
     * the class for the same reason.
     */
    override fun equals(other: Any?): Boolean = other != null && other::class == this::class

    override fun hashCode(): Int = this::class.hashCode()

    override fun id(): String = "180c4b91d9922a0604e2b2723fbe9958a6ea41ff1091a3309946eba4e81c1dfd"

    override fun name(): String = "UserAvatarUrlsQuery"

    companion object

    /**
     * The list and each element are both nullable, and elements are typed Any?, so callers must
     * null-check and cast each entry themselves.
     */
    data class Data(
        val avatars: List<Any?>?,
    ) : Query.Data
}
