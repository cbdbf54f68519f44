/*
 * Converts between a JSON object and a Parser whose only recognised key is "cache", delegating the
 * Cache value to the adapter Moshi supplies for Cache, so matcher parsing happens one level down.
 * Reading rejects a null or absent cache, and writing rejects a null Parser.
 */
package com.npaw.balancer.models.cdn

import com.npaw.balancer.models.cdn.Parser.Cache

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

class ParserJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Parser>() {
    private val options: JsonReader.Options = JsonReader.Options.of("cache")

    private val cacheAdapter: JsonAdapter<Cache> = moshi.adapter(Cache::class.java, emptySet(), "cache")

    @Suppress("ktlint")

    override fun fromJson(reader: JsonReader): Parser {
        reader.beginObject()
        var cache: Cache? = null
        while (reader.hasNext()) {
            // selectName gives 0 for "cache" and -1 for any other name; if "cache" appears twice,
            // the last value wins.
            when (reader.selectName(options)) {
                0 -> cache = cacheAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("cache", "cache", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The check runs only after the whole object has been consumed, so an empty object {}
        // fails here as a missing property rather than while reading.
        return Parser(
        cache = cache ?: throw Util.missingProperty("cache", "cache", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Parser?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cache")
        cacheAdapter.toJson(writer, value_.cache)
        writer.endObject()
    }

    override fun toString(): String = buildString(28) {
        append("GeneratedJsonAdapter(").append("Parser").append(')')
    }
}
