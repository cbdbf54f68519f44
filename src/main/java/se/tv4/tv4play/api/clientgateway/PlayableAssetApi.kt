package se.tv4.tv4play.api.clientgateway

interface PlayableAssetApi {
    /**
     * May return null, so callers must handle an unavailable asset.
     */
    suspend fun getPlayableAsset(id: String): PlayableAssetResponse?
}
