package se.tv4.nordicplayer.player

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.merge
import se.tv4.nordicplayer.player.live.LiveSeekSessionHandler

/*
 * Emits the seek events of [LocalPlayerImpl], merged with the seek actions of the live seek
 * session handler when one is present.
 */
internal suspend fun FlowCollector<Any>.emitSeekEvents(
    localPlayer: LocalPlayerImpl,
    handler: LiveSeekSessionHandler?,
) {
    // Without a handler, only the player's own seek events are emitted.
    val liveSeekEvents = when {
        handler != null -> handler.seekActions
        else -> null
    }

    val emitter = when {
        liveSeekEvents != null -> merge(
            localPlayer.seekEvents,
            liveSeekEvents,
        )

        else -> localPlayer.seekEvents
    }

    // Events from both flows are interleaved as they arrive. This suspends until every source
    // completes.
    emitAll(emitter)
}
