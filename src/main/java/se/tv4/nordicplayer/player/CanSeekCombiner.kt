/*
 * Returns true, boxed as Any, when isVod or hasLiveSeekSession holds; the continuation argument is
 * never used.
 */
package se.tv4.nordicplayer.player

import kotlin.coroutines.Continuation
import kotlin.jvm.functions.Function3

internal object CanSeekCombiner : Function3<Boolean, Boolean, Continuation<Any?>?, Any> {
    override fun invoke(isVod: Boolean, hasLiveSeekSession: Boolean, continuation: Continuation<Any?>?): Any {
        return isVod || hasLiveSeekSession
    }
}
