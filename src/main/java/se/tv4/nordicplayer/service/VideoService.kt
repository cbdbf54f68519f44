package se.tv4.nordicplayer.service

import se.tv4.nordicplayer.video.LiveStreamInfo
import se.tv4.nordicplayer.video.VideoPlayback

/**
 * Both lookups suspend. fetchPlayback throws VideoLoadException for an asset the playback API refuses,
 * and UnauthorizedException for a refused token.
 */
interface VideoService {
    suspend fun fetchPlayback(
        assetId: String,
        clientAccessToken: String?,
        userListId: String?,
    ): VideoPlayback
    suspend fun fetchPlayResponseById(id: String): LiveStreamInfo
}
