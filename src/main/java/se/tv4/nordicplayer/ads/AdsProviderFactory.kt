/*
 * Holds one shared raw ad event stream and builds the IMA provider factory on it, so events that
 * the IMA side emits land in a single state flow. Pause ad events are forwarded into the IMA
 * factory's playback event flow.
 */
package se.tv4.nordicplayer.ads

import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.media3.common.util.UnstableApi
import com.google.ads.interactivemedia.v3.api.AdEvent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import se.tv4.nordicplayer.ads.ima.ImaAdsProviderFactory
import se.tv4.nordicplayer.ads.ima.PauseAdEvent
import se.tv4.nordicplayer.ads.ima.RawAdEvent
import se.tv4.nordicplayer.ads.velnodex.YoAdEvent
import se.tv4.nordicplayer.config.PlayerInit
import se.tv4.nordicplayer.player.LocalPlayer

@UnstableApi
class AdsProviderFactory(
    private val player: LocalPlayer,
    private val playerInit: PlayerInit,
    context: Context,
    private val coroutineScope: LifecycleCoroutineScope
) {

    /**
     * Seeded with a VelnoDex LOG event because a StateFlow needs an initial value.
     */
    internal val adEventState =
        MutableStateFlow<RawAdEvent>(RawAdEvent.VelnoDexAdEvent(YoAdEvent(AdEvent.AdEventType.LOG, null)))
    internal val adEvents: SharedFlow<RawAdEvent> = adEventState

    /**
     * The cast succeeds because adEvents is adEventState; as a StateFlow, it drops an event equal
     * to the current one.
     */
    internal val imaFactory = ImaAdsProviderFactory(
        context = context,
        coroutineScope = coroutineScope,
        playerInit = playerInit,
        localPlayer = player,
        rawAdEvents = adEvents as MutableSharedFlow<RawAdEvent>
    )

    fun handlePauseAdEvent(pauseAdEvent: PauseAdEvent) {
        coroutineScope.launch {
            imaFactory.adPlaybackEvents.emit(pauseAdEvent)
        }
    }
}
