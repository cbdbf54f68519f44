/*
 * Defines a variable-free GraphQL query for the Apollo runtime that fetches the misc object, whose
 * fragment selects the mp4 of loginScreenVideo. The query has no variables and no state, so equals
 * and hashCode are overridden to make every instance equal. The response adapter parses the reply
 * into Data, and Data.misc is null when the server returns no misc object.
 */
package se.tv4.tv4play.gatewayapi.graphql

import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.ObjectAdapter
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

import se.tv4.tv4play.gatewayapi.graphql.adapter.MiscQuery_ResponseAdapter
import se.tv4.tv4play.gatewayapi.graphql.selections.MiscQuerySelections

class MiscQuery : Query<MiscQuery.Data> {
  /**
   * Compares by exact runtime class, so any two MiscQuery objects are equal and a subclass
   * instance is not.
   */
  override fun equals(other: Any?): Boolean = other != null && other.javaClass == MiscQuery::class.java

  /**
   * Uses the class's hash so that it agrees with equals, which treats all instances as equal.
   */
  override fun hashCode(): Int = MiscQuery::class.hashCode()

  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  data class Data(
    val misc: Misc?,
  ) : Query.Data

  /**
   * Holds __typename and the fields selected by the Misc fragment, which is referenced here by its
   * full package name because it shares its simple name with this nested class.
   */
  data class Misc(
    val __typename: String,
    val misc: se.tv4.tv4play.gatewayapi.graphql.fragment.Misc,
  )

  companion object {
    const val OPERATION_ID: String = "875fafcc4bbefad3fdb5a3e60752308a68fc572f81c70a00972540b469dc85c8"

    val OPERATION_DOCUMENT: String =
        "query MiscQuery { misc { __typename ...Misc } }  fragment Misc on Misc { loginScreenVideo { mp4 } }"

    val OPERATION_NAME: String = "MiscQuery"
  }

  override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
  ) {
    // This query has no variables.
  }

  /**
   * Parses the reply with the generated Data adapter, wrapped without buffering.
   */
  override fun adapter(): ObjectAdapter<Data> = MiscQuery_ResponseAdapter.Data.obj(false)

  /**
   * The root field is typed as the schema's Query type and carries the generated misc selections.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
    "data",
    se.tv4.tv4play.gatewayapi.graphql.type.Query.type,
  )
    .selections(MiscQuerySelections.miscFields)
    .build()
}
