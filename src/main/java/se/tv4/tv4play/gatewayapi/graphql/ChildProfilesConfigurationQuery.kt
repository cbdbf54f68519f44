/*
 * Describes a GraphQL query with no variables that reads whether child profiles are enabled from
 * the misc configuration. Data, Misc and ChildProfilesConfiguration mirror the nesting of the
 * reply, and the response adapter fills them in that order.
 */
package se.tv4.tv4play.gatewayapi.graphql

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import se.tv4.tv4play.gatewayapi.graphql.adapter.ChildProfilesConfigurationQuery_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.selections.ChildProfilesConfigurationQuerySelections

class ChildProfilesConfigurationQuery : Query<ChildProfilesConfigurationQuery.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  /**
   * Left empty because the operation declares no variables.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
  }

  override fun adapter(): ObjectAdapter<Data> =
      ChildProfilesConfigurationQuery_ResponseAdapter.Data.obj(false)

  override fun rootField(): CompiledField {
    val builder = CompiledField.Builder(
        name = "data", type = se.tv4.tv4play.gatewayapi.graphql.type.Query.type
    )
    builder.selections(ChildProfilesConfigurationQuerySelections.miscQuery)
    return builder.build()
  }

  /**
   * Lacking properties, this is a plain class rather than a data class. equals and hashCode here
   * make every instance equal, so any two instances count as the same operation.
   */
  override fun equals(other: Any?): Boolean = other is ChildProfilesConfigurationQuery

  override fun hashCode(): Int = this::class.hashCode()

  /**
   * misc may be null in the reply. Inside it, childProfilesConfiguration and isEnabled are
   * non-null.
   */
  data class Data(
    val misc: Misc?,
  ) : Query.Data

  data class Misc(
    val childProfilesConfiguration: ChildProfilesConfiguration,
  )

  data class ChildProfilesConfiguration(
    val isEnabled: Boolean,
  )

  companion object {
    const val OPERATION_ID: String =
        "bd7fe6b9717c0a8eef757ef95a428a59938732ac34a58a88ba5632603fd46fe9"

    val OPERATION_DOCUMENT: String = "query ChildProfilesConfigurationQuery { misc { childProfilesConfiguration { isEnabled } } }"

    val OPERATION_NAME: String = "ChildProfilesConfigurationQuery"
  }
}
