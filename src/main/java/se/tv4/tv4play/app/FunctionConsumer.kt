/*
 * Adapts a Kotlin function to an RxJava Consumer by forwarding each value.
 */
package se.tv4.tv4play.app

import io.reactivex.functions.Consumer

class FunctionConsumer<T>(val kind: Int, val callback: (T) -> Unit) : Consumer<T> {
    override fun accept(value: T) {
        callback.invoke(value)
    }
}
