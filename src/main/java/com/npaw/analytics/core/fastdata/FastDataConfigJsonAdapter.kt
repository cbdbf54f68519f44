/*
 * Converts FastDataConfig to and from JSON objects whose keys are the short names h, c, pt, bt and
 * st. fromJson reads keys in any order and records in a bit mask which of the five fields
 * appeared. When all five were present it calls the primary constructor; otherwise it calls the
 * Kotlin defaults constructor, so absent fields get their declared defaults. toJson writes all
 * five keys in a fixed order. The defaults constructor is found by reflection and cached.
 */
package com.npaw.analytics.core.fastdata

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class FastDataConfigJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<FastDataConfig>() {
    /**
     * Index order here drives the when branches in fromJson: h=0, c=1, pt=2, bt=3, st=4.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("h", "c", "pt", "bt", "st")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "host"
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "token"
        )

    /**
     * One Int adapter serves pingTime, beatTime and sessionTime; the single field name passed here
     * does not restrict it to pingTime.
     */
    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(
            Int::class.javaPrimitiveType!!,
            emptySet(),
            "pingTime"
        )

    /**
     * Cached defaults constructor; two threads that both see null both look it up and store the
     * same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<FastDataConfig>? = null

    public override fun fromJson(reader: JsonReader): FastDataConfig {
        // Bits 0 to 4 start set and are cleared as h, c, pt, bt and st are read; a bit still set
        // tells the defaults constructor to use that parameter's default.
        var mask = -1
        var host: String? = null
        var token: String? = null
        // These 0 placeholders are never used as values, since a field that keeps them also keeps
        // its bit set and gets its default.
        var pingTime: Int? = 0
        var beatTime: Int? = 0
        var sessionTime: Int? = 0
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are discarded together with their values.
                    reader.skipName()
                    reader.skipValue()
                }

                // A JSON null for h or any Int field throws, while c accepts null; a repeated key
                // simply overwrites the earlier value.
                0 -> {
                    host =
                        stringAdapter.fromJson(
                            reader
                        ) ?: throw Util.unexpectedNull(
                            "host",
                            "h",
                            reader
                        )
                    mask = mask and 1.inv()
                }

                1 -> {
                    token = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }

                2 -> {
                    pingTime =
                        intAdapter.fromJson(
                            reader
                        ) ?: throw Util.unexpectedNull(
                            "pingTime",
                            "pt",
                            reader
                        )
                    mask = mask and 4.inv()
                }

                3 -> {
                    beatTime =
                        intAdapter.fromJson(
                            reader
                        ) ?: throw Util.unexpectedNull(
                            "beatTime",
                            "bt",
                            reader
                        )
                    mask = mask and 8.inv()
                }

                4 -> {
                    sessionTime =
                        intAdapter.fromJson(
                            reader
                        ) ?: throw Util.unexpectedNull(
                            "sessionTime",
                            "st",
                            reader
                        )
                    mask = mask and 16.inv()
                }
            }
        }
        reader.endObject()
        // All five fields were read, so no defaults are needed
        if (mask == -32) {
            return FastDataConfig(
                host = host!!,
                token = token,
                pingTime = pingTime!!,
                beatTime = beatTime!!,
                sessionTime = sessionTime!!
            )
        } else {
            // Example: with only h and pt present, mask is -1 & ~1 & ~4 = -6, so c, bt and st take
            // their defaults (empty token, 30, 120).
            val localConstructor: Constructor<FastDataConfig> =
                this.constructorRef
                    ?: FastDataConfig::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { this.constructorRef = it }
            // The trailing null fills the DefaultConstructorMarker parameter that the synthetic
            // constructor requires.
            return localConstructor.newInstance(
                host,
                token,
                pingTime,
                beatTime,
                sessionTime,
                mask,
                null
            )
        }
    }

    public override fun toJson(
        writer: JsonWriter,
        value_: FastDataConfig?,
    ) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written, so the output carries all five keys even when they hold default
        // values.
        writer.beginObject()
        writer.name("h")
        stringAdapter.toJson(
            writer,
            value_.host
        )
        writer.name("c")
        nullableStringAdapter.toJson(
            writer,
            value_.token
        )
        writer.name("pt")
        intAdapter.toJson(
            writer,
            value_.pingTime
        )
        writer.name("bt")
        intAdapter.toJson(
            writer,
            value_.beatTime
        )
        writer.name("st")
        intAdapter.toJson(
            writer,
            value_.sessionTime
        )
        writer.endObject()
    }

    public override fun toString(): String =
        buildString(36) {
            append("GeneratedJsonAdapter(")
            append("FastDataConfig")
            append(')')
        }
}
