package se.tv4.nordicplayer.service

import se.tv4.nordicplayer.service.data.PlayResponse

/**
 * Both lookups suspend and may return null instead of a PlayResponse.
 */
interface VideoService {
    suspend fun fetchPlayback(
        assetId: String,
        protocol: String,
        drm: String,
    ): PlayResponse?
    suspend fun fetchPlayResponseById(id: String): PlayResponse?
}
