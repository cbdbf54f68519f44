package se.tv4.tv4play.api.clientgateway

import se.tv4.tv4play.domain.model.content.playable.AssetPlayback

interface PlayableAssetApi {
    /**
     * An unavailable asset ends in a RemoteApiException.
     */
    suspend fun getPlayableAsset(id: String): AssetPlayback
}
