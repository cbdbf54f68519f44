/*
 * Sends the configured device id each time the player's playback state becomes PLAYING while the
 * lifecycle is at least resumed. Construction builds the API through the injected factory and
 * starts collection in the given coroutine scope. destroy does nothing, so collection pauses only
 * when the lifecycle drops below resumed and ends only with that scope.
 */
package se.tv4.nordicplayer.analytics.finnpanel

import android.content.Context

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.repeatOnLifecycle

import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

import se.tv4.nordicplayer.analytics.AnalyticsProvider
import se.tv4.nordicplayer.config.tracking.FinnPanelConfig
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.player.LocalPlayerImpl
import se.tv4.nordicplayer.state.PlaybackState

import timber.log.Timber

class FinnPanelProvider(
    finnPanelFactory: (Context, FinnPanelConfig) -> FinnPanelApi,
    player: LocalPlayer,
    trackingConfig: FinnPanelConfig,
    context: Context,
    lifecycle: LifecycleRegistry,
    coroutineScope: LifecycleCoroutineScope
) : AnalyticsProvider {

    private val config = trackingConfig
    /**
     * The factory receives the same context and config passed to this constructor, matching
     * FinnPanelApiImpl's constructor shape.
     */
    private val api = finnPanelFactory(context, trackingConfig)

    override fun destroy() {
        // no-op
    }

    init {
        Timber.d("Init Url: ${trackingConfig.baseUrl}, Id: ${trackingConfig.devideId}")
        coroutineScope.launch {
            // Collection is cancelled when the lifecycle falls below RESUMED and starts again on
            // each later resume.
            lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                (player as LocalPlayerImpl).playbackState
                    .filter { it == PlaybackState.PLAYING }
                    .collect {
                        Timber.d("Send DeviceId: ${config.devideId}")
                        // The next emission is handled only after this request returns.
                        api.sendDeviceId(config.devideId)
                    }
            }
        }
    }
}
