/*
 * Retrofit endpoint that requests one asset's play data. The body decodes into PlayResponse, and
 * wrapping it in Response keeps error statuses from throwing.
 */
package se.tv4.nordicplayer.service.api

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query
import se.tv4.nordicplayer.service.data.PlayResponse

interface VideoApi {
    /**
     * extraPath follows assetId with no separator and is sent unescaped; a null authorization
     * value leaves the header out.
     */
    @GET("play/{assetId}{extraPath}")
    suspend fun getPlay(
        @Path("assetId") assetId: String,
        @Path(value = "extraPath", encoded = true) extraPath: String,
        @Query("service") service: String,
        @Query("device") device: String,
        @Query("device_model") deviceModel: String,
        @Query("protocol") protocol: String,
        @Query("drm") drm: String,
        @Query("capabilities") capabilities: String,
        @Header("authorization") authorizationHeader: String?,
    ): Response<PlayResponse>
}
