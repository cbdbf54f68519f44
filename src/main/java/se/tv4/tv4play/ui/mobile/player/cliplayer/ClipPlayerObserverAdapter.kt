/*
 * Wraps a ClipPlayerStateHandler as a LiveData Observer that hands every change to it. Equality
 * and hash follow the wrapped handler, so two adapters around one handler match as the same
 * observer.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class ClipPlayerObserverAdapter(
    private val function: ClipPlayerStateHandler,
) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
