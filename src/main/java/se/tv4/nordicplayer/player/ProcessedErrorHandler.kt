/*
 * Clears the player's playWhenReady flag, then calls reloadVideo with play false, passing the
 * playhead seconds and thread id through, either possibly null.
 */
package se.tv4.nordicplayer.player

import kotlin.jvm.functions.Function2

internal class ProcessedErrorHandler(
    private val player: LocalPlayerImpl
) : Function2<Long?, Long?, Unit> {

    override fun invoke(playheadSeconds: Long?, threadId: Long?) {
        player.playWhenReady.set(false)
        player.reloadVideo(
            playheadSeconds = playheadSeconds,
            play = false,
            threadId = threadId
        )
    }
}
