package se.tv4.nordicplayer.player

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function3
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import se.tv4.nordicplayer.player.live.LiveStreamSeek
import se.tv4.nordicplayer.video.LiveStreamVariant

class PlaybackPositionFlatMap(
    continuation: Continuation<*>?,
    private val player: LocalPlayerImpl
) : SuspendLambda(3, continuation as Continuation<Any?>?),
    Function3<FlowCollector<Any?>, LiveStreamSeek?, Continuation<Any?>?, Any?> {

    private var label: Int = 0

    private var collector: FlowCollector<Any?>? = null

    private var seekInfo: LiveStreamSeek? = null

    override fun invoke(
        p1: FlowCollector<Any?>,
        p2: LiveStreamSeek?,
        p3: Continuation<Any?>?
    ): Any? {
        // A new instance per call keeps collector and seek info apart for each upstream value.
        val action = PlaybackPositionFlatMap(p3, player)
        action.collector = p1
        action.seekInfo = p2
        return action.invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        if (label == 0) {
            val collector = collector!!
            // May be null; the when matches null first, so the non-null assertion in the last
            // branch cannot fail.
            val seek = seekInfo

            // No seek info follows currentVideo, BACK_TO_LIVE follows playheadPosition, and any
            // other variant emits its fixed position. A state flow never completes, so emitAll
            // keeps collecting until cancelled.
            when (seek?.type) {
                null -> player.currentVideo
                LiveStreamVariant.BACK_TO_LIVE -> player.playheadPosition
                else -> MutableStateFlow(seek!!.position)
            }.also { flow ->
                label = 1
                // Forward the selected flow to the collector, suspending this state machine if needed.
                if (suspend { collector.emitAll(flow) }.startCoroutineUninterceptedOrReturn(this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }
        } else if (label != 1) {
            error("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }
}
