/*
 * Reads the optional "hit" and "miss" matchers of Parser.Cache and writes them back, sending each
 * matcher object through one shared StringMatcher adapter. A missing key, an explicit null or,
 * with the "type"-keyed factory, an unrecognised matcher type leaves the field null, and none of
 * these is an error here.
 */
package com.npaw.balancer.models.cdn

import com.npaw.balancer.models.cdn.Parser.Cache
import com.npaw.balancer.models.cdn.Parser.StringMatcher

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class Parser_CacheJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Cache>() {
    private val options: JsonReader.Options = JsonReader.Options.of("hit", "miss")

    private val nullableStringMatcherAdapter: JsonAdapter<StringMatcher?> =
        moshi.adapter(StringMatcher::class.java, emptySet(), "hitMatcher")

    @Suppress("ktlint")

    override fun fromJson(reader: JsonReader): Cache {
        reader.beginObject()
        var hitMatcher: StringMatcher? = null
        var missMatcher: StringMatcher? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // There is no null check because a null hit matcher is valid: Cache.status then
                // decides from the miss matcher alone, so a miss matcher that does not match gives
                // HIT.
                0 -> hitMatcher = nullableStringMatcherAdapter.fromJson(reader)
                1 -> missMatcher = nullableStringMatcherAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Cache(
        hitMatcher = hitMatcher,
        missMatcher = missMatcher
        )
    }

    override fun toJson(writer: JsonWriter, value_: Cache?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("hit")
        nullableStringMatcherAdapter.toJson(writer, value_.hitMatcher)
        writer.name("miss")
        nullableStringMatcherAdapter.toJson(writer, value_.missMatcher)
        writer.endObject()
    }

    /**
     * Capacity 34 is the exact length of the text built below: 21 for the prefix with its opening
     * parenthesis, 12 for the name and 1 for the closing one.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("Parser.Cache").append(')')
    }
}
