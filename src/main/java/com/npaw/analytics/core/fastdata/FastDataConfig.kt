package com.npaw.analytics.core.fastdata

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * FastData configuration.
 */
@JsonClass(generateAdapter = true)
data class FastDataConfig(
    /**
     * FastData Host for a specific account.
     */
    @Json(name = "h")
    val host: String = "",
    /**
     * Token provided alongside the host, if any.
     */
    @Json(name = "c")
    val token: String? = "",
    /**
     * Time interval for ping requests in seconds.
     * Default value is 5 seconds.
     */
    @Json(name = "pt")
    val pingTime: Int = 5,
    /**
     * Time interval for heartbeat requests in seconds.
     * Default value is 30 seconds.
     */
    @Json(name = "bt")
    val beatTime: Int = 30,
    /**
     * Time interval for session management in seconds.
     * Default value is 120 seconds (2 minutes).
     */
    @Json(name = "st")
    val sessionTime: Int = 120
) {
    /**
     * Seconds to milliseconds, e.g. the default 5 becomes 5000 and a beatTime of 30 becomes 30000.
     */
    val pingTimeMS: Long = (pingTime * 1000).toLong()
    val beatTimeMS: Long = (beatTime * 1000).toLong()

    companion object {
        // Unlike the constructor defaults, token is null here rather than empty; the intervals
        // keep 5, 30 and 120.
        fun base(): FastDataConfig {
            return FastDataConfig(
                host = "",
                token = null
            )
        }
    }
}
