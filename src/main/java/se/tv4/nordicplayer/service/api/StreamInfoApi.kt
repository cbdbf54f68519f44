package se.tv4.nordicplayer.service.api

import retrofit2.http.GET
import retrofit2.http.Url
import se.tv4.nordicplayer.service.data.StreamInfoResponse

interface StreamInfoApi {
    /** The play response gives the stream info as a full URL. */
    @GET
    suspend fun getStreamInfo(@Url streamInfoUrl: String): StreamInfoResponse
}
