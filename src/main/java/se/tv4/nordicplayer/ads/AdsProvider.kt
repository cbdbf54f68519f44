package se.tv4.nordicplayer.ads

import androidx.media3.common.MediaItem
import kotlinx.coroutines.flow.StateFlow

interface AdsProvider {
    val name: AdsProviderName
    val type: AdsProviderType

    /**
     * StateFlows, so new collectors get the current value immediately.
     */
    fun getAdsStateFlow(): StateFlow<AdsState>
    fun getProgressFlow(): StateFlow<AdProgress?>
    fun getCurrentAdFlow(): StateFlow<AdState?>

    fun destroy()
    suspend fun initialize()
    suspend fun requestAds(mediaItem: MediaItem)
}
