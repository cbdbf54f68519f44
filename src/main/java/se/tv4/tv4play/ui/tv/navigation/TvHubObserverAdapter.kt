/*
 * Wraps a lambda as a LiveData Observer and forwards each value it receives to that lambda.
 */
package se.tv4.tv4play.ui.tv.navigation

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapter class for Observers to support lambda observing
 */
internal class TvHubObserverAdapter(private val function: (Any?) -> Unit) :
    Observer<Any?>,
    FunctionAdapter {
    override fun onChanged(t: Any?) {
        function(t)
    }

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Equality and hash follow the wrapped function, so two adapters around the same lambda count
     * as the same observer.
     */
    override fun equals(other: Any?) =
        other is Observer<*> && other is FunctionAdapter && this.getFunctionDelegate() == other.getFunctionDelegate()

    override fun hashCode() = getFunctionDelegate().hashCode()
}
