/*
 * Builds the Pulse ad tag as hostUrl plus the query parameters written by appendParameters.
 * appendParameters sits in the companion object and only writes into the builder it is given, so
 * it can run without a provider instance. Event handling and media item wiring come from
 * ImaAdsProvider.
 */
package se.tv4.nordicplayer.ads.ima.pulse

import android.net.Uri
import androidx.media3.common.util.UnstableApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import se.tv4.nordicplayer.ads.AdTags
import se.tv4.nordicplayer.ads.AdsProviderName
import se.tv4.nordicplayer.ads.ima.AdEvent
import se.tv4.nordicplayer.ads.ima.ImaAdsProvider
import se.tv4.nordicplayer.ads.ima.PauseAdEvent
import se.tv4.nordicplayer.config.PlayerInit
import se.tv4.nordicplayer.config.ads.PulseAdsConfig
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.state.PlaybackException
import se.tv4.nordicplayer.video.PlayVideo
import se.tv4.nordicplayer.video.ads.PulseAdsMetadata

/**
 * Ads from the Pulse ad server: the ad tag is the configured host with the video's targeting.
 */
@UnstableApi
class PulseAdsProvider(
    adEvents: Flow<AdEvent>,
    adPlaybackEvents: Flow<PauseAdEvent>,
    coroutineScope: CoroutineScope,
    playbackState: StateFlow<PlaybackException?>,
    localPlayer: LocalPlayer,
    private val pulseAdsConfig: PulseAdsConfig,
    private val pulseAdsMetadata: PulseAdsMetadata,
    private val playerInit: PlayerInit,
    private val playVideo: PlayVideo,
) : ImaAdsProvider(adEvents, adPlaybackEvents, coroutineScope, playbackState, localPlayer) {
    override val name: AdsProviderName
        get() = AdsProviderName.PULSE

    /**
     * also adds the parameters to the builder in place before build produces the URI.
     */
    override fun createAdTagUri(): Uri =
        Uri.parse(pulseAdsConfig.hostUrl).buildUpon()
            .also { appendParameters(it, pulseAdsConfig, pulseAdsMetadata, playerInit, playVideo) }
            .build()

    companion object {
        /**
         * The video's Pulse targeting as query parameters; a resumed video asks for no prerolls when
         * the config says so.
         */
        fun appendParameters(
            builder: Uri.Builder,
            config: PulseAdsConfig,
            metadata: PulseAdsMetadata,
            playerInit: PlayerInit,
            playVideo: PlayVideo,
        ) {
            val videoMetadata = metadata.videoMetadata
            val clientConfig = playerInit.clientConfig
            // The stream tag built from the app version is appended to the video's tags through
            // AdTags.appendTag, whose code sets the joined format.
            val tags = StringBuilder(videoMetadata.tags)
            AdTags.appendTag(AdTags.buildStreamTag(clientConfig.appVersion), tags)
            // t, s, f, cf, dcid and ph are always sent, while cid, pid and cp.ifa are sent only
            // when non-null.
            builder.appendQueryParameter("t", tags.toString())
            builder.appendQueryParameter("s", videoMetadata.shares)
            builder.appendQueryParameter("f", videoMetadata.flags)
            builder.appendQueryParameter("cf", videoMetadata.contentForm)
            videoMetadata.contentId?.let { builder.appendQueryParameter("cid", it) }
            builder.appendQueryParameter("dcid", config.deviceId)
            // maxAdHeight is sent as a decimal string, e.g. 720 gives ph=720.
            builder.appendQueryParameter("ph", config.maxAdHeight.toString())
            clientConfig.userPersistentId?.let { builder.appendQueryParameter("pid", it) }
            clientConfig.userAdvertisingId?.let { builder.appendQueryParameter("cp.ifa", it) }
            // np=1 needs both the config flag and a resumed playback; in any other case np is
            // absent.
            if (config.showNoPrerollsOnResume && playVideo.playbackOptions.isResumePlayback) {
                builder.appendQueryParameter("np", "1")
            }
            // A null or empty consent string sends no GDPR parameter at all, with no "0" form.
            playerInit.consentStringProvider()?.takeIf { it.isNotEmpty() }?.let {
                builder.appendQueryParameter("gdpr", "1").appendQueryParameter("gdpr_consent", it)
            }
        }
    }
}
