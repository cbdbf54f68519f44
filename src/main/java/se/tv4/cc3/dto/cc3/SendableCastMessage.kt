package se.tv4.cc3.dto.cc3

import com.google.gson.Gson

/**
 * A message the sender sends to the web receiver on the custom channel, as JSON.
 */
interface SendableCastMessage {
    fun toJsonString(): String = Gson().toJson(this)
}
