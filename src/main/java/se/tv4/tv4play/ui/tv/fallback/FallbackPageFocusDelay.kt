/*
 * Suspends for 300 ms, then moves focus to whatever node the requester is attached to.
 */
package se.tv4.tv4play.ui.tv.fallback

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.time.delay
import java.time.Duration

internal suspend fun FallbackPageFocusDelay(focusRequester: FocusRequester) {
    delay(Duration.ofMillis(300))
    focusRequester.requestFocus()
}
