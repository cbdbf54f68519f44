/*
 * Reads and writes Parser.ListMatcher as an object with a required string "header" and a required
 * string list "pattern", with the keys in any order. Each field is checked twice: an explicit null
 * fails as it is read, and an absent key fails after the object ends. The resulting matcher
 * compares the whole value of the named response header against each list entry.
 */
package com.npaw.balancer.models.cdn

import com.npaw.balancer.models.cdn.Parser.ListMatcher

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util

class Parser_ListMatcherJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ListMatcher>() {
    private val options: JsonReader.Options = JsonReader.Options.of("header", "pattern")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "header")

    private val listOfStringAdapter: JsonAdapter<List<String>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "pattern")

    @Suppress("ktlint")

    override fun fromJson(reader: JsonReader): ListMatcher {
        reader.beginObject()
        var header: String? = null
        var pattern: List<String>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> header = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("header_", "header", reader)
                // For example, {"header":"X-Cache","pattern":["HIT","TCP_HIT"]} matches a response
                // whose X-Cache value is exactly HIT or TCP_HIT, not one that merely contains
                // them.
                1 -> pattern = listOfStringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("pattern", "pattern", reader)
                -1 -> {
                    // Unknown names land here; when read through the "type"-keyed factory, the
                    // object still holds its "type" label, which is skipped this way.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ListMatcher(
        header = header ?: throw Util.missingProperty("header_", "header", reader),
        pattern = pattern ?: throw Util.missingProperty("pattern", "pattern", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ListMatcher?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("header")
        stringAdapter.toJson(writer, value_.header)
        writer.name("pattern")
        listOfStringAdapter.toJson(writer, value_.pattern)
        writer.endObject()
    }

    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("Parser.ListMatcher").append(')')
    }
}
