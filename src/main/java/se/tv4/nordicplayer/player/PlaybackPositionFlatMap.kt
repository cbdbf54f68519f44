package se.tv4.nordicplayer.player

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import se.tv4.nordicplayer.player.live.LiveStreamSeek
import se.tv4.nordicplayer.video.LiveStreamVariant

/**
 * Forwards the flow a live seek selects: no seek info follows currentVideo, BACK_TO_LIVE follows the
 * playhead position, and any other variant emits its fixed position. A state flow never completes,
 * so emitAll keeps collecting until cancelled.
 */
internal suspend fun FlowCollector<Any?>.playbackPositionFlatMap(player: LocalPlayerImpl, seekInfo: LiveStreamSeek?) {
    emitAll(
        when (seekInfo?.variant) {
            null -> player.currentVideo
            LiveStreamVariant.BACK_TO_LIVE -> player.positionSource
            else -> MutableStateFlow(seekInfo.position)
        }
    )
}
