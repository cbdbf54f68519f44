package se.tv4.nordicplayer.player

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Suspension frame for getNextPauseAd; player is fixed at construction and passed back on every
 * re-entry.
 */
internal class GetNextPauseAdContinuation(
    continuation: Continuation<*>?,
    val player: LocalPlayerImpl
) : ContinuationImpl(continuation as Continuation<Any?>?) {

  /**
   * Player instance that [LocalPlayerImpl.getNextPauseAd] keeps here while it is suspended.
   */
  var playerRef: LocalPlayerImpl? = null

  /**
   * Result handed back to [LocalPlayerImpl.getNextPauseAd] when it resumes.
   */
  var result: Any? = null

  /**
   * State-machine label; the sign bit marks a resumed call.
   */
  var label: Int = 0

  /**
   * Stores the incoming result, flags the label as resumed and re-enters
   * [LocalPlayerImpl.getNextPauseAd].
   */
  override fun invokeSuspend(result: Any?): Any? {
    this.result = result
    // OR-ing keeps the lower bits, which still hold the step to resume at.
    label = label.or(Int.MIN_VALUE)
    return LocalPlayerImpl.getNextPauseAd(this, player)
  }
}
