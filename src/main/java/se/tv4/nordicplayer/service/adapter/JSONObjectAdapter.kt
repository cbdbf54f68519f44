package se.tv4.nordicplayer.service.adapter

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import org.json.JSONObject

/** Reads and writes org.json objects as they are, for the tracking data passed on to SDKs. */
class JSONObjectAdapter : TypeAdapter<JSONObject>() {
    override fun write(out: JsonWriter, value: JSONObject?) {
        if (value == null) out.nullValue() else out.jsonValue(value.toString())
    }

    override fun read(reader: JsonReader): JSONObject? {
        val element: JsonElement = JsonParser.parseReader(reader)
        return if (element.isJsonObject) JSONObject(element.toString()) else null
    }
}
