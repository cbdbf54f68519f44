/*
 * Retrofit endpoint that reports a device ID as a GET query parameter.
 */
package se.tv4.tv4play.api.finnpanel.impl

import retrofit2.http.GET
import retrofit2.http.Query

internal interface FinnpanelRestApi {
    @GET("/")
    suspend fun sendDeviceId(
        @Query("device_id") deviceId: String,
    )
}
