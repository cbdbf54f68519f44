package clock

/**
 * Milliseconds since boot (SystemClock.elapsedRealtime in the app), a clock that changing the wall
 * clock does not move.
 */
typealias MillisSinceBootProvider = () -> Long
