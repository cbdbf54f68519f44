/*
 * Reads and writes Parser.RegexMatcher as an object with required string fields "header" and
 * "pattern", using one String adapter for both. The pattern is compiled when the RegexMatcher is
 * constructed at the end of fromJson, and only its source text is written back, never the compiled
 * form.
 */
package com.npaw.balancer.models.cdn

import com.npaw.balancer.models.cdn.Parser.RegexMatcher

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

class Parser_RegexMatcherJsonAdapter(
    moshi: Moshi
) : JsonAdapter<RegexMatcher>() {
    private val options: JsonReader.Options = JsonReader.Options.of("header", "pattern")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "header")

    @Suppress("ktlint")

    override fun fromJson(reader: JsonReader): RegexMatcher {
        reader.beginObject()
        var header: String? = null
        var pattern: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> header = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("header_", "header", reader)
                1 -> pattern = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("pattern", "pattern", reader)
                -1 -> {
                    // Unknown keys are skipped, including the "type" label that the "type"-keyed
                    // factory leaves in the object.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Constructing the matcher here compiles the pattern, so an invalid expression such as "("
        // fails the read with a PatternSyntaxException. A valid one such as "HIT" then matches any
        // header value containing HIT, for example "TCP_HIT".
        return RegexMatcher(
        header = header ?: throw Util.missingProperty("header_", "header", reader),
        pattern = pattern ?: throw Util.missingProperty("pattern", "pattern", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RegexMatcher?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("header")
        stringAdapter.toJson(writer, value_.header)
        writer.name("pattern")
        stringAdapter.toJson(writer, value_.pattern)
        writer.endObject()
    }

    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("Parser.RegexMatcher").append(')')
    }
}
