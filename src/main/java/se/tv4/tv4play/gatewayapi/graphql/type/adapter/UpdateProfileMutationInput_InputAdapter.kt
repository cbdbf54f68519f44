/*
 * Writes an UpdateProfileMutationInput as name/value pairs of a GraphQL input object, in the order
 * avatarUrl, id, isChild, name, yearOfBirth. The fields avatarUrl, id and name are written every
 * time through the non-null StringAdapter. The fields isChild and yearOfBirth are Optional and are
 * written only when they are Present. Reading this type always throws.
 */
package se.tv4.tv4play.gatewayapi.graphql.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.present
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import se.tv4.tv4play.gatewayapi.graphql.type.UpdateProfileMutationInput

object UpdateProfileMutationInput_InputAdapter : Adapter<UpdateProfileMutationInput> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateProfileMutationInput {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: UpdateProfileMutationInput
  ) {
    // No beginObject is called here, so the caller must already have opened the object these pairs
    // go into.
    writer.name("avatarUrl")
    StringAdapter.toJson(writer, customScalarAdapters, value.avatarUrl)
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)
    val __isChild = value.isChild
    // When isChild is Absent, the key is left out entirely; Present(null) still writes the key,
    // with a JSON null.
    if (__isChild is Optional.Present) {
      writer.name("isChild")
      NullableBooleanAdapter.present().toJson(writer, customScalarAdapters, __isChild)
    }
    writer.name("name")
    StringAdapter.toJson(writer, customScalarAdapters, value.name)
    val __yearOfBirth = value.yearOfBirth
    // For example, Absent omits yearOfBirth, and Present(1990) writes "yearOfBirth": 1990.
    if (__yearOfBirth is Optional.Present) {
      writer.name("yearOfBirth")
      NullableIntAdapter.present().toJson(writer, customScalarAdapters, __yearOfBirth)
    }
  }
}
