package se.tv4.nordicplayer.ui

import kotlinx.coroutines.CoroutineScope

/**
 * Ignores the scope receiver and reports height 0 once.
 */
private fun videoAreaLaunchedCallback(callback: (height: Int) -> Unit): suspend CoroutineScope.() -> Unit =
    { callback(0) }
