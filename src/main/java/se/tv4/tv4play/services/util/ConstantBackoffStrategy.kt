/*
 * Retry strategy that waits delayMillis before every retry, whatever the attempt number.
 */
package se.tv4.tv4play.services.util

class ConstantBackoffStrategy(
    private val maxAttempts: Int,
    private val delayMillis: Long
) : RetryStrategy {
    override fun getMaxAttempts(): Int = maxAttempts

    override fun getDelay(attempt: Int): Long = delayMillis
}
