/*
 * Halts any scroll in progress, waits 300 ms, then animates the list back to item 0, which holds
 * the header.
 */
package se.tv4.tv4play.ui.tv.fallback

import androidx.compose.foundation.gestures.stopScroll
import androidx.tv.foundation.lazy.list.TvLazyListState
import kotlinx.coroutines.time.delay
import java.time.Duration

internal suspend fun FallbackHeaderScrollToStart(listState: TvLazyListState) {
    listState.stopScroll()
    delay(Duration.ofMillis(300))
    listState.animateScrollToItem(0)
}
