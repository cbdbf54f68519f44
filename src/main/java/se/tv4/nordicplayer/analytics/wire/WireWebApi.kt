package se.tv4.nordicplayer.analytics.wire

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The Wire tracking endpoint, one update per call, for a signed-in user or anonymously.
 */
interface WireWebApi {
    @POST("{clientName}/update")
    suspend fun sendUpdate(
        @Path("clientName") clientName: String,
        @Header("Authorization") authorization: String,
        @Body data: WireTrackingData,
    )

    @POST("{clientName}/anonymous/update")
    suspend fun sendAnonymousUpdate(
        @Path("clientName") clientName: String,
        @Body data: WireTrackingData,
    )
}
