/*
 * Handles a token request from two sides with one pair of fields. As a response parser it builds
 * an AuthToken from a successful reply, reading channelId as the String id. As a failure listener
 * it reads channelId as a PersistentConnectionImpl and generation as the token-attempt number.
 */
package com.google.firebase.database.connection

import com.google.android.gms.tasks.OnFailureListener
import com.urbanairship.http.AuthToken
import com.urbanairship.http.ResponseParser
import com.urbanairship.json.JsonException
import com.urbanairship.json.JsonValue
import com.urbanairship.util.UAHttpStatusUtil

class AuthTokenCallback(
    val channelId: Any,
    val generation: Long
) : OnFailureListener, ResponseParser<AuthToken?> {

    @Throws(JsonException::class)
    override fun parseResponse(statusCode: Int, headers: Map<String, String>, responseBody: String?): AuthToken? {
        val id = channelId as String
        val token: AuthToken?
        if (UAHttpStatusUtil.inSuccessRange(statusCode)) {
            val data = JsonValue.parseString(responseBody).requireMap()

            val tokenString = data.require("token").requireString()
            // Expiry is generation plus expires_in, e.g. 1000 + 3600 = 4600; a non-numeric
            // expires_in falls back to 0 through the default.
            val expiration = generation + data.require("expires_in").getLong(0L)
            token = AuthToken(
                id,
                tokenString,
                expiration
            )
        } else {
            token = null
        }

        return token
    }

    override fun onFailure(e: Exception) {
        val pers = channelId as PersistentConnectionImpl?
        if (generation == pers!!.currentGetTokenAttempt) {
            pers.connectionState = PersistentConnectionImpl.ConnectionState.Disconnected
            pers.logger.debug("Error fetching token: " + e)
            pers.tryScheduleReconnect()
        }
    }

}
