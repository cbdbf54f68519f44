/*
 * Serializes TableauSportFilterInput, a GraphQL input type with no fields, so toJson writes
 * nothing and fromJson always throws.
 */
package se.tv4.tv4play.gatewayapi.graphql.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import se.tv4.tv4play.gatewayapi.graphql.type.TableauSportFilterInput

object TableauSportFilterInput_InputAdapter : Adapter<TableauSportFilterInput> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TableauSportFilterInput {
    // Any attempt to parse this type from a response fails with IllegalStateException, because
    // input types are only sent.
    throw IllegalStateException("Input type used in output position")
  }

  /**
   * No name or value is written, so the surrounding object stays empty.
   */
  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: TableauSportFilterInput
  ) {
    // The input has no fields to write.
  }
}
