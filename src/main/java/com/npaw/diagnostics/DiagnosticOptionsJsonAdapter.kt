/*
 * Converts DiagnosticOptions to and from a JSON object with Moshi. The Kotlin property
 * reportTriggerTimeoutMilliseconds appears under the JSON key "timeout", while the three flags
 * keep their own names. fromJson matches each key against a fixed name table and reads the value
 * with a shared Boolean or Long adapter. It builds the object only after the whole JSON object is
 * consumed, so all four keys must be present and non-null. toJson writes the same four keys in a
 * fixed order, so its output reads back through fromJson to the same values.
 */
package com.npaw.diagnostics

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DiagnosticOptionsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DiagnosticOptions>() {
    /**
     * Order matters: selectName returns the position of the key in this list, so index 3 means
     * "timeout" and the when branches below must follow the same order.
     */
    private val options: Options = Options.of("proBalancerEnabled",
            "videoAnalyticsEnabled", "adAnalyticsEnabled", "timeout")

    /**
     * One adapter is reused for all three boolean fields.
     */
    private val booleanAdapter: JsonAdapter<Boolean> =
            moshi.adapter(Boolean::class.java, emptySet(), "proBalancerEnabled")

    private val longAdapter: JsonAdapter<Long> =
            moshi.adapter(Long::class.java, emptySet(), "reportTriggerTimeoutMilliseconds")

    override fun fromJson(reader: JsonReader): DiagnosticOptions {
        reader.beginObject()
        var proBalancerEnabled: Boolean? = null
        var videoAnalyticsEnabled: Boolean? = null
        var adAnalyticsEnabled: Boolean? = null
        var reportTriggerTimeoutMilliseconds: Long? = null
        // Keys can arrive in any order, and a repeated key overwrites the earlier value; for
        // example
        // {"timeout":5000,"adAnalyticsEnabled":true,"videoAnalyticsEnabled":false,"proBalancerEnabled":true,"x":1}
        // fills all four locals and skips "x".
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    proBalancerEnabled = booleanAdapter.fromJson(reader)
                    // An explicit JSON null is rejected at once rather than treated as an absent
                    // key.
                    if (proBalancerEnabled == null) {
                        throw Util.unexpectedNull("proBalancerEnabled",
                                "proBalancerEnabled", reader)
                    }
                }
                1 -> {
                    videoAnalyticsEnabled = booleanAdapter.fromJson(reader)
                    if (videoAnalyticsEnabled == null) {
                        throw Util.unexpectedNull("videoAnalyticsEnabled",
                                "videoAnalyticsEnabled", reader)
                    }
                }
                2 -> {
                    adAnalyticsEnabled = booleanAdapter.fromJson(reader)
                    if (adAnalyticsEnabled == null) {
                        throw Util.unexpectedNull("adAnalyticsEnabled",
                                "adAnalyticsEnabled", reader)
                    }
                }
                3 -> {
                    reportTriggerTimeoutMilliseconds = longAdapter.fromJson(reader)
                    if (reportTriggerTimeoutMilliseconds == null) {
                        throw Util.unexpectedNull("reportTriggerTimeoutMilliseconds",
                                "timeout", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both the unknown name and its value must be consumed, otherwise the next
                    // selectName call would read that value as a name.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The object is already closed at this point, so a key that never appeared is reported as
        // missing here, after every present key has been checked for null.
        return DiagnosticOptions(proBalancerEnabled
                ?: throw Util.missingProperty("proBalancerEnabled",
                        "proBalancerEnabled", reader),
                videoAnalyticsEnabled ?: throw Util.missingProperty(
                        "videoAnalyticsEnabled", "videoAnalyticsEnabled", reader),
                adAnalyticsEnabled ?: throw Util.missingProperty(
                        "adAnalyticsEnabled", "adAnalyticsEnabled", reader),
                reportTriggerTimeoutMilliseconds
                        ?: throw Util.missingProperty("reportTriggerTimeoutMilliseconds",
                                "timeout", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: DiagnosticOptions?) {
        // Nulls are refused instead of being written as JSON null; callers that need null output
        // use the nullSafe() wrapper that the message names.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("proBalancerEnabled")
        booleanAdapter.toJson(writer, value_.proBalancerEnabled)
        writer.name("videoAnalyticsEnabled")
        booleanAdapter.toJson(writer, value_.videoAnalyticsEnabled)
        writer.name("adAnalyticsEnabled")
        booleanAdapter.toJson(writer, value_.adAnalyticsEnabled)
        writer.name("timeout")
        longAdapter.toJson(writer, value_.reportTriggerTimeoutMilliseconds)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"DiagnosticOptions"})"
    }
}
