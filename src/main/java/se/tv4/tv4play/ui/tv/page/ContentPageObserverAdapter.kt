package se.tv4.tv4play.ui.tv.page

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Simple way to wrap a lambda function in order to be used as an observer
 */
private class ContentPageObserverAdapter(
    private val function: ContentPageCallback
) : Observer<Any>, FunctionAdapter {
    override fun onChanged(t: Any) {
        function.invoke(t)
    }

    override fun getFunctionDelegate(): Function<*> = function

    /**
     * Equality goes by the wrapped function, so two adapters around the same function compare
     * equal.
     */
    override fun equals(other: Any?): Boolean =
        other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()

    /**
     * Kept consistent with equals by hashing the same delegate.
     */
    override fun hashCode() = getFunctionDelegate().hashCode()
}
