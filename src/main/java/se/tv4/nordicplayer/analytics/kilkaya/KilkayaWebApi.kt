/*
 * A Retrofit interface for Kilkaya's single tracking GET, in which each argument becomes a short
 * query parameter. Nothing is sent until the returned call is executed or enqueued.
 */
package se.tv4.nordicplayer.analytics.kilkaya

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/** Video events for Kilkaya, sent as query parameters of one tracking GET. */
interface KilkayaWebApi {
    /**
     * Retrofit drops nullable arguments passed as null from the query. startOffset and currentTime
     * are always included.
     */
    @GET("track")
    fun trackVideo(
        @Query("a") accountId: String,
        @Query("t") dataType: String,
        @Query("ct") contentType: String,
        @Query("pl") platform: String,
        @Query("e") trackingEventName: String,
        @Query("u") videoUrl: String?,
        @Query("vid") videoId: String?,
        @Query("so") startOffset: Long,
        @Query("ctime") currentTime: Long,
        @Query("sec") videoSection: String?,
        @Query("vt") videoType: String?,
        @Query("ti") videoTitle: String?,
        @Query("th") videoThumbnailUrl: String?,
        @Query("pk") eventProjectKey: String?,
    ): Call<ResponseBody>
}
