package se.tv4.nordicplayer.player

import se.tv4.nordicplayer.config.ClientAuthentication
import se.tv4.nordicplayer.service.VideoService
import se.tv4.nordicplayer.video.PlaybackOptions

/**
 * Fetches the asset's playback, in the preferred media format when one is given, and loads it into
 * the player with the given options.
 */
suspend fun loadAsset(
    player: LocalPlayer,
    assetId: String,
    videoService: VideoService,
    clientAuthentication: ClientAuthentication,
    autoStartMediaSource: PlaybackOptions,
    preferredMediaFormat: String?,
) {
    val playback = videoService.fetchPlayback(assetId, clientAuthentication.refreshToken(false), preferredMediaFormat)
    player.loadVideo(playback, autoStartMediaSource)
}
