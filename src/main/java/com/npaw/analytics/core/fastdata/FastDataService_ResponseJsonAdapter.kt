/*
 * Converts FastDataService.Response to and from a JSON object whose only known field, q, holds the
 * FastDataConfig, and passes that nested value to Moshi's adapter for the type.
 */
package com.npaw.analytics.core.fastdata

import com.npaw.analytics.core.fastdata.FastDataService.Response
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FastDataService_ResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Response>() {
  private val options: JsonReader.Options = JsonReader.Options.of("q")

  private val fastDataConfigAdapter: JsonAdapter<FastDataConfig> =
      moshi.adapter(FastDataConfig::class.java, emptySet(), "config")

  public override fun fromJson(reader: JsonReader): Response {
    var config: FastDataConfig? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for q and -1 for any other name; if q appears twice, the last value
      // wins.
      when (reader.selectName(options)) {
        // An explicit JSON null for q throws instead of being stored.
        0 -> config = fastDataConfigAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("config", "q", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An object without a q key fails here, so a Response never holds a null config.
    return Response(
        config = config ?: throw Util.missingProperty("config", "q", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: Response?) {
    // Null is refused; nullable values must be written through nullSafe.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("q")
    fastDataConfigAdapter.toJson(writer, value.config)
    writer.endObject()
  }

  public override fun toString(): String = buildString(46) {
    append("GeneratedJsonAdapter(").append("FastDataService.Response").append(')')
  }
}
