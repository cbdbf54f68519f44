package se.tv4.nordicplayer.ads

import androidx.media3.common.MediaItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import se.tv4.nordicplayer.state.PlaybackException

interface AdsProvider {
    val name: AdsProviderName
    val type: AdsProviderType

    /**
     * StateFlows, so new collectors get the current value immediately: the provider's ad error,
     * and the ad that is playing now.
     */
    val adsStateFlow: StateFlow<PlaybackException?>
    val progressFlow: StateFlow<AdState?>

    /**
     * The ad breaks the provider knows ahead; an empty list from a CSAI provider means the video's
     * own ad breakpoints are used instead.
     */
    fun upcomingAdBreaks(): Flow<List<UpcomingAdBreak>>?

    fun destroy()
    suspend fun initialize()

    /**
     * The media item to play, with its ads set up, and where to start it (null: where it would).
     */
    suspend fun start(mediaItem: MediaItem): MediaItemWithPosition

    suspend fun loadPauseAd(): PauseAd? = null
}
