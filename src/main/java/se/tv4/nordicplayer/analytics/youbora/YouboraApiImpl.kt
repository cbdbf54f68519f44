/*
 * Implements the analytics API on top of the shared NPAW plugin instance, which
 * createMediaSourceFactory sets through NpawPluginProvider.initialize. While getInstance returns
 * null, the option updates do nothing and both factory methods return null. createAdapters builds
 * an IMA ad adapter and a player adapter for one local player, joins them into a video adapter and
 * wraps that in a server-side or client-side Youbora adapter. Player errors pass through
 * toHttpException, and their text is published on the state flow.
 */
package se.tv4.nordicplayer.analytics.youbora

import android.app.Application
import android.content.Context
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.npaw.NpawPlugin
import com.npaw.NpawPluginProvider
import com.npaw.analytics.video.VideoOptions
import com.npaw.analytics.video.ads.AdAdapter
import com.npaw.balancer.BalancerOptions
import com.npaw.core.options.AnalyticsOptions
import com.npaw.core.util.extensions.Log
import com.npaw.ima.ImaAdapter
import com.npaw.media3.exoplayer.Media3ExoPlayerBalancer
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.OkHttpClient
import se.tv4.nordicplayer.analytics.ErrorFiltering
import se.tv4.nordicplayer.config.tracking.YouboraTrackingConfig
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.player.LocalPlayerImpl
import se.tv4.nordicplayer.util.errorText
import se.tv4.nordicplayer.video.PlayVideo
import timber.log.Timber
import android.net.Uri
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource.InvalidResponseCodeException
import se.tv4.nordicplayer.util.errorStatusCode
import se.tv4.nordicplayer.util.errorUri
import se.tv4.nordicplayer.util.findCause
import java.io.IOException

class YouboraApiImpl : YouboraApi {
    /**
     * Only the player adapter's transform below writes this, so it keeps the last error text until
     * the next reported error overwrites it.
     */
    private val mutableState = MutableStateFlow<String?>(null)

    override val stateFlow: StateFlow<String?> = mutableState

    /**
     * The block runs directly on the plugin's live options object and is skipped when no plugin
     * instance exists.
     */
    override fun updateAnalyticsOptions(update: AnalyticsOptions.() -> Unit) {
        NpawPluginProvider.getInstance()
            ?.analyticsOptions
            ?.let(update)
    }

    override fun updateBalancerOptions(update: BalancerOptions.() -> Unit) {
        NpawPluginProvider.getInstance()
            ?.balancerOptions
            ?.let(update)
    }

    override fun createAdapters(
        context: Context,
        player: LocalPlayer,
        videoOptions: VideoOptions,
        errorFiltering: ErrorFiltering
    ): BaseYouboraAdapter? {
        // The player must be a LocalPlayerImpl or the cast throws. A null current video counts as
        // not resumable and so selects client-side insertion.
        val playVideo = (player as LocalPlayerImpl).playVideo.value
        val isServerInsertedAd = playVideo?.isResumable == true
        val insertionType = if (isServerInsertedAd) {
            AdAdapter.InsertionType.SERVER_SIDE
        } else {
            AdAdapter.InsertionType.CLIENT_SIDE
        }
        // Setup Ad Adapter
        val imaAdapter = ImaAdapter(insertionType)
        Timber.d("Create Youbora Adapters: $isServerInsertedAd, $insertionType")

        // Setup Player Adapter
        val exoPlayer = player.exoPlayer

        // The transform runs for each reported player error. It converts the exception with
        // toHttpException, publishes the converted exception's error text on the state flow and
        // returns that exception for the report.
        val playerAdapter = NordicPlayerAdapter(
            context = context,
            errorFiltering = errorFiltering,
            player = exoPlayer,
        ) { originalException ->
            val exception = originalException.toHttpException()

            mutableState.value = exception.errorText()

            exception
        }

        // Glue objects to Video Adapter
        return NpawPluginProvider.getInstance()
            ?.videoBuilder()
            ?.setPlayerAdapter(playerAdapter)
            ?.setAdAdapter(imaAdapter)
            ?.setOptions(videoOptions)
            ?.build()
            ?.let { videoAdapter ->
                if (isServerInsertedAd) {
                    // Resumable videos get the VelnoDex adapter, which handles server-side ad
                    // events. Both variants share the same IMA and player adapters.
                    VelnoDexYouboraAdapterImpl(
                        videoAdapter = videoAdapter,
                        adsAdapter = imaAdapter,
                        errorFiltering = errorFiltering,
                        playerAdapter = playerAdapter
                    )
                } else {
                    YouboraAdapterImpl(
                        videoAdapter = videoAdapter,
                        adsAdapter = imaAdapter,
                        errorFiltering = errorFiltering,
                        playerAdapter = playerAdapter
                    )
                }
            }
    }

    // Helper to ease setup of media source; initializes the plugin when the account code changes.
    override fun createMediaSourceFactory(
        application: Application, youboraTrackingConfig: YouboraTrackingConfig, okHttpClient: OkHttpClient
    ): DefaultMediaSourceFactory? {
        val accountCode = youboraTrackingConfig.accountCode
        // The plugin is initialised only when the account code differs from the last one used, so
        // repeated calls with the same config reuse the existing instance.
        if (accountCode != lastErrorMessage) {
            // Init Youbora
            NpawPluginProvider.initialize(
                NpawPlugin.Builder(
                    application, accountCode
                ).setLogLevel(Log.Level.INFO)
            )
            lastErrorMessage = accountCode
        }

        // Each call creates a new balancer that uses the given OkHttp client and returns its media
        // source factory, or returns null when there is no plugin instance.
        return NpawPluginProvider.getInstance()?.let { plugin ->
            Media3ExoPlayerBalancer(plugin).also {
                it.setCustomOkHttpClient(okHttpClient)
            }.getMediaSourceFactory()
        }
    }
}

/**
 * Rewraps an exception that carries an HTTP status code as an [InvalidResponseCodeException]
 * whose message and body describe that status. Other exceptions are returned unchanged.
 */
internal fun Exception.toHttpException(): Exception {
    // Example: status 503 with message timed out gives "HTTP 503: timed out", which is also used
    // as the response body bytes.
    val statusCode = errorStatusCode(this)
    val message = "HTTP $statusCode: ${this.message}"
    return if (statusCode != null) {
        // An InvalidResponseCodeException found in the cause chain keeps its response code,
        // headers and data spec, and its own cause is kept only if it is an IOException.
        val realCause = findCause<InvalidResponseCodeException>()
        if (realCause != null) {
            InvalidResponseCodeException(
                realCause.responseCode,
                message,
                realCause.cause as? IOException,
                realCause.headerFields,
                realCause.dataSpec,
                message.toByteArray()
            )
        } else {
            // Without one, the status code is used with empty headers, the IOException that
            // findCause returns, and a data spec built from the error's URI or, failing that, a
            // fixed fallback URI.
            InvalidResponseCodeException(
                statusCode,
                message,
                findCause<IOException>(),
                emptyMap(),
                DataSpec(errorUri(this) ?: Uri.parse("https://dataspect.empty.invalid")),
                message.toByteArray()
            )
        }
    } else {
        this
    }
}

/**
 * Null until the plugin is first initialised, so the first call initialises it.
 */
var lastErrorMessage: String? = null
