package se.tv4.tv4play.services.util

interface RetryStrategy {
    fun getMaxAttempts(): Int

    /** Milliseconds to wait before retry number [attempt] (0 for the first retry). */
    fun getDelay(attempt: Int): Long
}
