/*
 * A Gson adapter for epoch milliseconds that reads numbers or ISO-8601 strings and writes ISO-8601
 * strings.
 */
package se.tv4.nordicplayer.service.adapter

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.time.Instant

/** Epoch milliseconds from either a number or an ISO-8601 time string. */
class EpochTimeAdapter : TypeAdapter<Long>() {
    override fun write(out: JsonWriter, value: Long?) {
        // For example, 0 is written as "1970-01-01T00:00:00Z", a string rather than a number.
        if (value == null) out.nullValue() else out.value(Instant.ofEpochMilli(value).toString())
    }

    /**
     * Any other token is parsed as an instant, and unparsable text throws.
     */
    override fun read(reader: JsonReader): Long? = when (reader.peek()) {
        JsonToken.NULL -> {
            reader.nextNull()
            null
        }
        JsonToken.NUMBER -> reader.nextLong()
        else -> Instant.parse(reader.nextString()).toEpochMilli()
    }
}
