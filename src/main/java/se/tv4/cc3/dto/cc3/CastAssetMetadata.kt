package se.tv4.cc3.dto.cc3

/**
 * What the receiver reports about the asset it plays.
 */
data class CastAssetMetadata(
    val assetId: String? = null,
    val title: String? = null,
    val image: String? = null,
    val isLive: Boolean = false,
    val isChannel: Boolean = false
)
