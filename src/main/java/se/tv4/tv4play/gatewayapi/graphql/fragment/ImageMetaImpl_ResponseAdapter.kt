/*
 * Converts the ImageMeta fragment between JSON and its Kotlin data classes, with one adapter for
 * each object level. ImageMeta reads muteBgColor and blurHash by name and hands muteBgColor to
 * MuteBgColor through a buffered, nullable wrapper. MuteBgColor first picks out __typename, then
 * rewinds and lets ColorImpl_ResponseAdapter.Color read the same object again for its fragment
 * fields. Writing mirrors this, putting __typename and the Color fields into one JSON object.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

public object ImageMetaImpl_ResponseAdapter {
  public object MuteBgColor : Adapter<se.tv4.tv4play.gatewayapi.graphql.fragment.ImageMeta.MuteBgColor> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    /**
     * The rewind below works only on a rewindable reader, which the buffered wrapper used in
     * ImageMeta supplies. If __typename is absent, the !! below throws a NullPointerException.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): se.tv4.tv4play.gatewayapi.graphql.fragment.ImageMeta.MuteBgColor {
      var _typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // The fragment fields are read again from the start of the same object
      reader.rewind()
      val color = ColorImpl_ResponseAdapter.Color.fromJson(reader, customScalarAdapters)
      val __typename = _typename!!
      return se.tv4.tv4play.gatewayapi.graphql.fragment.ImageMeta.MuteBgColor(
        __typename = __typename,
        color = color
      )
    }

    /**
     * The Color fields are written straight after __typename without opening a new object, so both
     * end up in the object the caller opened.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: se.tv4.tv4play.gatewayapi.graphql.fragment.ImageMeta.MuteBgColor) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      ColorImpl_ResponseAdapter.Color.RESPONSE_NAMES
      ColorImpl_ResponseAdapter.Color.toJson(writer, customScalarAdapters, value.color)
    }
  }

  public object ImageMeta : Adapter<se.tv4.tv4play.gatewayapi.graphql.fragment.ImageMeta> {
    /**
     * The index of each name in this list is what selectName returns, so the order must match the
     * branches in fromJson: 0 is muteBgColor and 1 is blurHash.
     */
    val responseNames: List<String> = listOf("muteBgColor", "blurHash")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): se.tv4.tv4play.gatewayapi.graphql.fragment.ImageMeta {
      var muteBgColor: se.tv4.tv4play.gatewayapi.graphql.fragment.ImageMeta.MuteBgColor? = null
      var blurHash: String? = null
      while(true) {
        when (reader.selectName(responseNames)) {
          // For {"muteBgColor":null}, nullable() yields null without calling MuteBgColor. A
          // present object is buffered first, so MuteBgColor can rewind over it.
          0 -> muteBgColor = MuteBgColor.obj(true).nullable().fromJson(reader, customScalarAdapters)
          1 -> blurHash = NullableStringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return se.tv4.tv4play.gatewayapi.graphql.fragment.ImageMeta(
        muteBgColor = muteBgColor,
        blurHash = blurHash
      )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: se.tv4.tv4play.gatewayapi.graphql.fragment.ImageMeta) {
      writer.name("muteBgColor")
      MuteBgColor.obj(true).nullable().toJson(writer, customScalarAdapters, value.muteBgColor)
      writer.name("blurHash")
      NullableStringAdapter.toJson(writer, customScalarAdapters, value.blurHash)
    }
  }
}
