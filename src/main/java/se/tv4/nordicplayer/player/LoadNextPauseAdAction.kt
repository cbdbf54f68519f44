package se.tv4.nordicplayer.player

import kotlin.ResultKt
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope
import se.tv4.nordicplayer.ads.AdsProvider
import se.tv4.nordicplayer.ads.PauseAd

internal class LoadNextPauseAdAction(
    continuation: Continuation<*>?,
    private val player: LocalPlayerImpl
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<CoroutineScope, Continuation<Any?>, Any?> {

    private var label: Int = 0

    override fun invoke(p1: CoroutineScope, p2: Continuation<Any?>): Any? {
        // Each call builds a fresh instance through create, so no label state is shared between
        // invocations.
        return (create(p1, p2) as LoadNextPauseAdAction).invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        if (label == 0) {
            // With no provider the result is null at once and label stays 0; otherwise label moves
            // to 1 before loadPauseAd, so a resumption takes the next branch.
            return (player.adsProviderSource.value as AdsProvider?)?.let { provider ->
                label = 1
                provider.loadPauseAd(this)
            }
        } else if (label == 1) {
            // On resumption the value delivered to this continuation is the pause ad, possibly
            // null, or the failure the provider resumed with, which is thrown.
            ResultKt.throwOnFailure(result)
            return result as PauseAd?
        }

        error("call to 'resume' before 'invoke' with coroutine")
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit?> {
        return LoadNextPauseAdAction(completion, player)
    }
}
