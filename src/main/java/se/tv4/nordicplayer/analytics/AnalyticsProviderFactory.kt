/*
 * Builds the set of analytics providers for one video from the player's tracking configuration and
 * the video's tracking metadata. createProviders picks which providers exist: in preview mode it
 * asks createYouboraProvider alone, otherwise it also tries Nielsen, Wire, Kilkaya and FinnPanel,
 * dropping each one whose inputs are absent. Every provider gets the same player, video lifecycle
 * and coroutine scope passed in. One Youbora API object lives on the factory and is handed to
 * every Youbora provider it builds.
 */
package se.tv4.nordicplayer.analytics

import android.app.Application
import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleRegistry
import kotlinx.coroutines.MainScope
import se.tv4.nordicplayer.analytics.finnpanel.FinnPanelApiImpl
import se.tv4.nordicplayer.analytics.finnpanel.FinnPanelProvider
import se.tv4.nordicplayer.analytics.kilkaya.KilkayaAnalyticsProvider
import se.tv4.nordicplayer.analytics.kilkaya.KilkayaApiImpl
import se.tv4.nordicplayer.analytics.nielsen.NielsenAnalyticsProvider
import se.tv4.nordicplayer.analytics.nielsen.NielsenApiImpl
import se.tv4.nordicplayer.analytics.wire.WireAnalyticsProvider
import se.tv4.nordicplayer.analytics.wire.WireApiImpl
import se.tv4.nordicplayer.analytics.youbora.YouboraAnalyticsProvider
import se.tv4.nordicplayer.analytics.youbora.YouboraApi
import se.tv4.nordicplayer.analytics.youbora.YouboraApiImpl
import se.tv4.nordicplayer.config.PlayerInit
import se.tv4.nordicplayer.config.PlayerMode
import se.tv4.nordicplayer.player.LocalPlayer
import se.tv4.nordicplayer.video.PlayVideo

internal class AnalyticsProviderFactory(
    private val player: LocalPlayer,
    internal val playerInit: PlayerInit,
    internal val context: Context,
    internal val application: Application
) {
    /**
     * Created once per factory, so every Youbora provider made by this factory shares this one
     * instance rather than getting its own.
     */
    internal val youboraApi: YouboraApi = YouboraApiImpl()

    /**
     * Returns an empty list when nothing is configured. Nielsen, Wire and Kilkaya each need both a
     * config entry and matching metadata on the video, while FinnPanel needs only its config. For
     * example, a Nielsen config with no Nielsen metadata on the video yields no Nielsen provider.
     */
    fun createProviders(
        playVideo: PlayVideo,
        videoLifecycle: LifecycleRegistry,
        videoCoroutineScope: LifecycleCoroutineScope,
        errorFiltering: ErrorFiltering
    ): List<AnalyticsProvider> {
        // Preview mode limits tracking to Youbora, so the other trackers never see preview
        // playback.
        return if (playerInit.clientConfig.playerMode == PlayerMode.PREVIEW) {
            listOfNotNull(
                createYouboraProvider(
                    playVideo,
                    videoCoroutineScope,
                    errorFiltering
                )
            )
        } else {
            // Each entry is either a provider or null, and listOfNotNull drops the nulls.
            // Constructor references such as ::NielsenApiImpl are passed rather than instances, so
            // each provider builds its own API object.
            listOfNotNull(
                createYouboraProvider(playVideo, videoCoroutineScope, errorFiltering),
                playerInit.playerConfig.trackingConfig?.nielsenTrackingConfig?.let { nielsenTrackingConfig ->
                    playVideo.videoPlayback.videoTrackingMetadata?.nielsenTrackingMetadata?.let { nielsenTrackingMetadata ->
                        NielsenAnalyticsProvider(
                            ::NielsenApiImpl,
                            player,
                            nielsenTrackingConfig,
                            nielsenTrackingMetadata,
                            playerInit,
                            playVideo,
                            context,
                            videoLifecycle,
                            videoCoroutineScope
                        )
                    }
                },
                playerInit.playerConfig.trackingConfig?.wireTrackingConfig?.let { wireTrackingConfig ->
                    // Wire tracking only runs when the video also carries Wire metadata
                    playVideo.videoPlayback.videoTrackingMetadata?.wireTrackingMetadata?.let {
                        // The Wire metadata only gates creation and is not passed in. The
                        // MainScope() here, as for Kilkaya, is a new scope per provider, separate
                        // from the video's lifecycle scope.
                        WireAnalyticsProvider(
                            ::WireApiImpl,
                            player,
                            wireTrackingConfig,
                            playerInit,
                            playVideo,
                            videoLifecycle,
                            videoCoroutineScope,
                            MainScope()
                        )
                    }
                },
                playerInit.playerConfig.trackingConfig?.kilkayaTrackingConfig?.let { kilkayaTrackingConfig ->
                    playVideo.videoPlayback.videoTrackingMetadata?.kilkayaTrackingMetadata?.let { kilkayaTrackingMetadata ->
                        KilkayaAnalyticsProvider(
                            ::KilkayaApiImpl,
                            player,
                            kilkayaTrackingConfig,
                            kilkayaTrackingMetadata,
                            playerInit,
                            playVideo,
                            videoLifecycle,
                            videoCoroutineScope,
                            MainScope(),
                            context
                        )
                    }
                },
                playerInit.playerConfig.trackingConfig?.finnPanelConfig?.let { finnPanelConfig ->
                    FinnPanelProvider(
                        ::FinnPanelApiImpl,
                        player,
                        finnPanelConfig,
                        context,
                        videoLifecycle,
                        videoCoroutineScope
                    )
                }
            )
        }
    }

    /**
     * Returns null only when the Youbora config is missing. The video and its metadata may be null
     * and are passed through as they are. For example, with a config present and playVideo null,
     * the provider still gets built with a null metadata and a null playVideo.
     */
    fun createYouboraProvider(
        playVideo: PlayVideo?,
        videoCoroutineScope: LifecycleCoroutineScope,
        errorFiltering: ErrorFiltering
    ): YouboraAnalyticsProvider? {
        val youboraConfig =
            playerInit.playerConfig.trackingConfig?.youboraTrackingConfig
        val youboraMetadata =
            playVideo?.videoPlayback?.videoTrackingMetadata?.youboraTrackingMetadata
        return youboraConfig?.let {
            YouboraAnalyticsProvider(
                youboraApi = youboraApi,
                player = player,
                trackingConfig = youboraConfig,
                metadata = youboraMetadata,
                playerInit = playerInit,
                playVideo = playVideo,
                errorFiltering = errorFiltering,
                context = context,
                coroutineScope = videoCoroutineScope
            )
        }
    }
}
