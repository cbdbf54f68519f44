/*
 * Converts the TermsType enum to and from its GraphQL string form: fromJson reads one JSON string
 * and maps it through safeValueOf, and toJson writes the enum's rawValue.
 */
package se.tv4.tv4play.gatewayapi.graphql.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import se.tv4.tv4play.gatewayapi.graphql.type.TermsType

object TermsType_ResponseAdapter : Adapter<TermsType> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TermsType {
    val knownValue = reader.nextString()
    // If nextString returns null, the !! throws a NullPointerException rather than returning a
    // value.
    return TermsType.safeValueOf(knownValue!!)
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: TermsType
  ) {
    writer.value(value.rawValue)
  }
}
