/*
 * Coroutine body that fetches the next pause ad and publishes it on the player's pauseAdSource. On
 * the first run it saves that flow in a field, sets label to 1 and calls getNextPauseAd with
 * itself as continuation. If that call suspends, a later resume re-enters invokeSuspend with label
 * 1, restores the saved flow and takes the delivered result as the ad. Either way the ad, possibly
 * null, becomes the flow's value.
 */
package se.tv4.nordicplayer.player

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import se.tv4.nordicplayer.ads.PauseAd

internal class PauseAction(
    continuation: Continuation<*>?,
    private val player: LocalPlayerImpl
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<CoroutineScope, Continuation<Any?>, Any?> {

    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? {
        return (create(p1, p2) as PauseAction).invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val flow: MutableStateFlow<PauseAd?>
        val pauseAd: Any?

        if (label == 0) {
            flow = player.pauseAdSource
            this.flow = flow
            // Label moves to 1 before the call, so a resumption lands in the else branch.
            label = 1
            pauseAd = LocalPlayerImpl.getNextPauseAd(this, player)
            if (pauseAd === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
        } else {
            if (label != 1) {
                error("call to 'resume' before 'invoke' with coroutine")
            }
            flow = this.flow!!
            pauseAd = result as PauseAd?
        }
        flow.value = pauseAd as PauseAd?
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit?> {
        return PauseAction(completion, player)
    }

    private var flow: MutableStateFlow<PauseAd?>? = null

    private var label: Int = 0
}
