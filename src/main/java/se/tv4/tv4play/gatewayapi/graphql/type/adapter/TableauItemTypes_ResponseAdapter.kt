/*
 * Converts the TableauItemTypes enum to and from its GraphQL string form: fromJson reads one JSON
 * string and maps it through safeValueOf, and toJson writes the enum's rawValue.
 */
package se.tv4.tv4play.gatewayapi.graphql.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import se.tv4.tv4play.gatewayapi.graphql.type.TableauItemTypes

object TableauItemTypes_ResponseAdapter : Adapter<TableauItemTypes> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TableauItemTypes {
    val knownValue = reader.nextString()
    // If nextString returns null, the !! throws a NullPointerException instead of yielding an enum
    // value.
    return TableauItemTypes.safeValueOf(knownValue!!)
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: TableauItemTypes
  ) {
    writer.value(value.rawValue)
  }
}
