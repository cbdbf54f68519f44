// Stand-in for androidx.tv tv-material (not served by any registry here): only the members this app calls.
package androidx.tv.material3

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

@Stable
class CarouselState(initialActiveItemIndex: Int = 0) {
    var activeItemIndex by mutableIntStateOf(initialActiveItemIndex)
        internal set
}

@Composable
fun rememberCarouselState(initialActiveItemIndex: Int = 0): CarouselState =
    remember { CarouselState(initialActiveItemIndex) }

/**
 * Shows one item at a time; D-pad left and right move between the items (at the ends the key goes on to the
 * focus search), and the carousel moves on by itself after autoScrollDurationMillis.
 */
@ExperimentalTvMaterial3Api
@Composable
fun Carousel(
    itemCount: Int,
    modifier: Modifier = Modifier,
    carouselState: CarouselState = rememberCarouselState(),
    autoScrollDurationMillis: Long = CarouselDefaults.TimeToDisplayItemMillis,
    contentTransformStartToEnd: ContentTransform = CarouselDefaults.contentTransform,
    contentTransformEndToStart: ContentTransform = CarouselDefaults.contentTransform,
    carouselIndicator: @Composable BoxScope.() -> Unit = {
        CarouselDefaults.IndicatorRow(itemCount = itemCount, activeItemIndex = carouselState.activeItemIndex)
    },
    content: @Composable AnimatedContentScope.(index: Int) -> Unit,
) {
    if (itemCount <= 0) return
    LaunchedEffect(carouselState.activeItemIndex, itemCount, autoScrollDurationMillis) {
        if (itemCount > 1) {
            delay(autoScrollDurationMillis)
            carouselState.activeItemIndex = (carouselState.activeItemIndex + 1) % itemCount
        }
    }
    Box(
        modifier = modifier
            .onKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                val index = carouselState.activeItemIndex
                when {
                    event.key == Key.DirectionRight && index < itemCount - 1 -> {
                        carouselState.activeItemIndex = index + 1
                        true
                    }
                    event.key == Key.DirectionLeft && index > 0 -> {
                        carouselState.activeItemIndex = index - 1
                        true
                    }
                    else -> false
                }
            }
            .focusable(),
    ) {
        AnimatedContent(
            targetState = carouselState.activeItemIndex.coerceIn(0, itemCount - 1),
            transitionSpec = { if (targetState > initialState) contentTransformStartToEnd else contentTransformEndToStart },
            label = "Carousel",
        ) { index ->
            content(index)
        }
        carouselIndicator()
    }
}

object CarouselDefaults {
    const val TimeToDisplayItemMillis: Long = 5000

    val contentTransform: ContentTransform
        get() = ContentTransform(fadeIn(), fadeOut())

    /**
     * The default indicator is an empty Spacer, so the row shows nothing. tv-material's default
     * draws a visible dot for each item and marks the active one.
     */
    @Composable
    fun IndicatorRow(
        itemCount: Int,
        activeItemIndex: Int,
        modifier: Modifier = Modifier,
        spacing: Dp = 8.dp,
        indicator: @Composable (isActive: Boolean) -> Unit = { isActive ->
            Spacer(Modifier.size(if (isActive) 12.dp else 8.dp))
        },
    ) {
        Row(modifier = modifier, horizontalArrangement = Arrangement.spacedBy(spacing)) {
            repeat(itemCount) { indicator(it == activeItemIndex) }
        }
    }
}
