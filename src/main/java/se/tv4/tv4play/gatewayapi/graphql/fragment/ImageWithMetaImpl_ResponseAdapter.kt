/*
 * Converts the ImageWithMeta fragment and its meta object between JSON and Kotlin through three
 * nested adapters. ImageWithMeta reads __typename and meta, then rewinds so
 * ImageImpl_ResponseAdapter.Image reads the same object for the image fields. Meta receives meta
 * through a buffered, nullable wrapper, takes __typename, then rewinds for
 * ImageMetaImpl_ResponseAdapter.ImageMeta. ImageMeta in turn passes muteBgColor to its own
 * adapter. Each level reads one JSON object twice, so the reader must be rewindable at every
 * level. On output, each level writes its own names and then the fragment fields into the same
 * object.
 */
package se.tv4.tv4play.gatewayapi.graphql.fragment

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

public object ImageWithMetaImpl_ResponseAdapter {
  public object Meta : Adapter<se.tv4.tv4play.gatewayapi.graphql.fragment.ImageWithMeta.Meta> {
    val RESPONSE_NAMES: List<String> = listOf("__typename")

    /**
     * The first pass reads only __typename. Keys such as muteBgColor and blurHash are left for
     * ImageMeta to read after the rewind. If __typename is absent, the !! below throws a
     * NullPointerException.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): se.tv4.tv4play.gatewayapi.graphql.fragment.ImageWithMeta.Meta {
      var _typename: String? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _typename = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }

      // The fragment fields are read again from the start of the same object
      reader.rewind()
      val imageMeta = ImageMetaImpl_ResponseAdapter.ImageMeta.fromJson(reader, customScalarAdapters)
      val __typename = _typename!!
      return se.tv4.tv4play.gatewayapi.graphql.fragment.ImageWithMeta.Meta(
        __typename = __typename,
        imageMeta = imageMeta
      )
    }

    /**
     * ImageMeta's fields are written after __typename with no nested object, so they become
     * siblings in the object the wrapper opened.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: se.tv4.tv4play.gatewayapi.graphql.fragment.ImageWithMeta.Meta) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      ImageMetaImpl_ResponseAdapter.ImageMeta.responseNames
      ImageMetaImpl_ResponseAdapter.ImageMeta.toJson(writer, customScalarAdapters, value.imageMeta)
    }
  }

  public object ImageWithMeta : Adapter<se.tv4.tv4play.gatewayapi.graphql.fragment.ImageWithMeta> {
    /**
     * The positions here must line up with the branches in fromJson: 0 is __typename and 1 is
     * meta.
     */
    val responseNames: List<String> = listOf("__typename", "meta")

    /**
     * Example: {"__typename":"Image","meta":null,…} gives meta = null, and the whole object is
     * still handed to the Image adapter after the rewind.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): se.tv4.tv4play.gatewayapi.graphql.fragment.ImageWithMeta {
      var _typename: String? = null
      var meta: se.tv4.tv4play.gatewayapi.graphql.fragment.ImageWithMeta.Meta? = null
      while(true) {
        when (reader.selectName(responseNames)) {
          0 -> _typename = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> meta = Meta.obj(true).nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // The fragment fields are read again from the start of the same object
      reader.rewind()
      val image = ImageImpl_ResponseAdapter.Image.fromJson(reader, customScalarAdapters)
      val __typename = _typename!!
      return se.tv4.tv4play.gatewayapi.graphql.fragment.ImageWithMeta(
        __typename = __typename,
        meta = meta,
        image = image
      )
    }

    /**
     * The output order is __typename, then meta, then the Image fields, all inside the single
     * object the caller opened.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: se.tv4.tv4play.gatewayapi.graphql.fragment.ImageWithMeta) {
      writer.name("__typename")
      StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
      writer.name("meta")
      Meta.obj(true).nullable().toJson(writer, customScalarAdapters, value.meta)
      ImageImpl_ResponseAdapter.Image.RESPONSE_NAMES
      ImageImpl_ResponseAdapter.Image.toJson(writer, customScalarAdapters, value.image)
    }
  }
}
