package se.tv4.nordicplayer.util

/**
 * Finds the first throwable of type T in the cause chain, starting with the throwable itself.
 */
inline fun <reified T : Throwable> Throwable.findCause(): T? =
    generateSequence(this) { it.cause }.filterIsInstance<T>().firstOrNull()

object ExceptionUtils {
    inline fun <reified T : Throwable> findCause(throwable: Throwable): T? = throwable.findCause<T>()
}
