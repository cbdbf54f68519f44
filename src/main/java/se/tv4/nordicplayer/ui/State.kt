@file:JvmName("StateKt")

package se.tv4.nordicplayer.ui

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalConfiguration
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import se.tv4.nordicplayer.player.Player

/**
 * Static local: a new provided value recomposes the whole provider content. Without a provider,
 * DEFAULT applies.
 */
val LocalUiType: ProvidableCompositionLocal<UiType> = staticCompositionLocalOf { UiType.DEFAULT }

@OptIn(FlowPreview::class)
@Composable
fun Player.isPlayingAd(): State<Boolean> {
    // Keyed on the player, so a different Player rebuilds the chain instead of collecting the old
    // one's adState.
    val adStateFlow = remember(this) {
        adState
            .map { it != null }
            .distinctUntilChanged()
            .debounce { playingAd ->
                // Leaving an ad is reported with a short delay, entering one immediately.
                if (playingAd) 0L else 200L
            }
    }

    // False until the first emission; collection pauses while the lifecycle is below STARTED.
    return adStateFlow.collectAsStateWithLifecycle(initialValue = false)
}

@Composable
fun isPortrait(): Boolean {
    return when (LocalUiType.current) {
        UiType.DEFAULT -> {
            val configuration = LocalConfiguration.current
            // Undefined or square orientation counts as portrait.
            configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
        }

        UiType.CLIP, UiType.TV -> false
    }
}
