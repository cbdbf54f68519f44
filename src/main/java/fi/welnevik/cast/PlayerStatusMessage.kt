/*
 * Snapshots player state as a cast message: asset ids, caption, ad break progress, subtitle format
 * and audio tracks, with flags defaulting to false.
 */
package fi.welnevik.cast

data class PlayerStatusMessage(
    private val type: String?,
    val assetId: Long = 0L,
    val nextEpisodeAssetId: Long = 0L,
    val caption: Caption?,
    val HQFilterEnabled: Boolean = false,
    val uhdCapable: Boolean = false,
    val isPlayingAds: Boolean = false,
    val adBreakData: AdBreakData?,
    val subtitleFormat: String?,
    val activeAudioTrack: AudioTrack?,
    val availableAudioTracks: List<AudioTrack>?
) : CastMessage {
    /**
     * The type stays private and is exposed only through the CastMessage override.
     */
    override fun getType() = type
    data class Caption(
        val locale: String?,
        val kind: String?,
    )

    data class AdBreakData (
        val index: Int = 0,
        val total: Int = 0
    )
}
