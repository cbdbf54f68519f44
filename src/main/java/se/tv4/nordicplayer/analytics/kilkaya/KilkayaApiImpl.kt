/*
 * Sends Kilkaya video tracking events over HTTP with Retrofit. The constructor builds a Retrofit
 * client with Gson conversion and an OkHttp client backed by a disk cache in the app cache
 * directory, using the config's base URL. trackEvent then combines each event and its play time
 * with the session's fixed config and metadata into one trackVideo call.
 */
package se.tv4.nordicplayer.analytics.kilkaya

import android.content.Context
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import se.tv4.nordicplayer.config.tracking.KilkayaTrackingConfig
import se.tv4.nordicplayer.video.tracking.KilkayaTrackingMetadata
import timber.log.Timber

class KilkayaApiImpl(
    context: Context,
    private val trackingConfig: KilkayaTrackingConfig,
    private val trackingMetadata: KilkayaTrackingMetadata,
    private val startOffset: Int,
    private val platform: KilkayaPlatform
) : KilkayaApi {

    private val webApi: KilkayaWebApi

    init {
        // Cache size in bytes: 10 * 1024 * 1024 = 10,485,760.
        val cache = Cache(context.cacheDir, 10L * 1024 * 1024) // 10 MB

        val retrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl(trackingConfig.baseUrl)
            .client(OkHttpClient.Builder().cache(cache).build())
            .build()

        webApi = retrofit.create(KilkayaWebApi::class.java)
    }

    override fun trackEvent(eventType: KilkayaEventType, playTime: Long) {
        Timber.d("Track: $eventType, $playTime")
        // startOffset is widened to Long and stays the same for every event from this instance,
        // while currentTime changes with each call.
        webApi.trackVideo(
            accountId = "YOUR_KILKAYA_ACCOUNT_ID",
            dataType = "v",
            contentType = "video",
            platform = platform.trackingName(),
            trackingEventName = eventType.trackingName(),
            videoUrl = trackingMetadata.videoUrl,
            videoId = trackingMetadata.videoUrl,
            startOffset = startOffset.toLong(),
            currentTime = playTime,
            videoSection = trackingMetadata.videoSection,
            videoType = trackingMetadata.videoType,
            videoTitle = trackingMetadata.videoTitle,
            videoThumbnailUrl = trackingMetadata.thumbnailUrl,
            eventProjectKey = trackingConfig.appId
        )
    }

    companion object
}
