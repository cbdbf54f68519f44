/*
 * Entry point to the analytics plugin. It adjusts the plugin's global options, creates the
 * per-player adapters and a media source factory, and exposes the latest player error text as a
 * state flow.
 */
package se.tv4.nordicplayer.analytics.youbora

import android.app.Application
import android.content.Context
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.npaw.analytics.video.VideoOptions
import com.npaw.core.options.AnalyticsOptions
import com.npaw.balancer.BalancerOptions
import kotlinx.coroutines.flow.StateFlow
import okhttp3.OkHttpClient
import se.tv4.nordicplayer.analytics.ErrorFiltering
import se.tv4.nordicplayer.config.tracking.YouboraTrackingConfig
import se.tv4.nordicplayer.player.LocalPlayer

interface YouboraApi {
    /**
     * In YouboraApiImpl this holds the error text of the most recent reported player error, or
     * null before any.
     */
    val stateFlow: StateFlow<String?>

    fun updateAnalyticsOptions(update: AnalyticsOptions.() -> Unit)
    fun updateBalancerOptions(update: BalancerOptions.() -> Unit)

    fun createAdapters(
        context: Context,
        player: LocalPlayer,
        videoOptions: VideoOptions,
        errorFiltering: ErrorFiltering
    ): BaseYouboraAdapter?

    fun createMediaSourceFactory(
        application: Application,
        youboraTrackingConfig: YouboraTrackingConfig,
        okHttpClient: OkHttpClient
    ): DefaultMediaSourceFactory?
}
