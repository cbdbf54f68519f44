package se.tv4.tv4play.services.util

/**
 * The delay doubles per attempt from [initialDelayMillis] up to [maxDelayMillis]; e.g. (200, 10000, 5)
 * waits 200, 400, 800, 1600 and 3200 ms.
 */
class ExponentialBackoffStrategy(
    private val initialDelayMillis: Long,
    private val maxDelayMillis: Long,
    private val maxAttempts: Int,
) : RetryStrategy {
    override fun getMaxAttempts(): Int = maxAttempts

    override fun getDelay(attempt: Int): Long =
        (initialDelayMillis shl attempt.coerceIn(0, 30)).coerceAtMost(maxDelayMillis)
}
