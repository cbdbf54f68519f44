package se.tv4.nordicplayer.ads.ima.testable

import android.net.Uri
import androidx.media3.common.util.UnstableApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import se.tv4.nordicplayer.ads.AdsProviderName
import se.tv4.nordicplayer.ads.ima.AdEvent
import se.tv4.nordicplayer.ads.ima.ImaAdsProvider
import se.tv4.nordicplayer.ads.ima.PauseAdEvent
import se.tv4.nordicplayer.config.PlayerInit
import se.tv4.nordicplayer.config.ads.TestAdServerConfig
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.state.PlaybackException

/**
 * The provider for a test ad server setup. TestAdServerConfig carries no ad tag, so the video is
 * played without an ad tag and only the IMA event handling runs.
 */
@UnstableApi
class TestableAdsProvider(
    adEvents: Flow<AdEvent>,
    adPlaybackEvents: Flow<PauseAdEvent>,
    coroutineScope: CoroutineScope,
    playbackState: StateFlow<PlaybackException?>,
    localPlayer: LocalPlayer,
    private val testAdServerConfig: TestAdServerConfig,
    private val playerInit: PlayerInit,
) : ImaAdsProvider(adEvents, adPlaybackEvents, coroutineScope, playbackState, localPlayer) {
    override val name: AdsProviderName
        get() = AdsProviderName.TEST

    override fun createAdTagUri(): Uri? = null
}
