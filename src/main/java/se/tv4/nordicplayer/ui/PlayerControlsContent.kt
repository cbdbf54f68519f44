package se.tv4.nordicplayer.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalDensity
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.LanguageTracks
import se.tv4.nordicplayer.ui.tv.TvControls

/**
 * Chooses the controls for the current device and orientation. Every input is fixed when the
 * instance is made, so new values need a new instance.
 */
internal class PlayerControlsContent(
    private val offsetState: MutableState<Offset>,
    private val uiType: UiType,
    private val showTvControls: Boolean,
    private val controlsState: State<Boolean>,
    private val isEnabled: Boolean,
    private val player: Player,
    private val onPrimaryAction: () -> Unit,
    private val onSecondaryAction: () -> Unit,
    private val onTertiaryAction: () -> Unit,
    private val languageTracks: LanguageTracks,
    private val overrides: Overrides,
    private val captureFocus: ControlsCaptureFocus,
    private val focusRequester: FocusRequester,
    private val touchOffset: Offset,
    private val onDismiss: () -> Unit,
    private val isSeekable: Boolean,
    private val packedSize: Long,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Orientation is read once per composition and picks between the portrait and landscape
        // controls below.
        val portrait = isPortrait()
        Box(
            modifier = Modifier
                .onPlaced(remember { PlayerControlsOffsetListener(offsetState) })
        ) {
            // On TV, nothing is drawn inside the box unless showTvControls is true.
            if (uiType == UiType.TV) {
                if (showTvControls) {
                    TvControls(
                        controlsState = controlsState,
                        isEnabled = isEnabled,
                        player = player,
                        onPrimaryAction = onPrimaryAction,
                        onSecondaryAction = onSecondaryAction,
                        onTertiaryAction = onTertiaryAction,
                        languageTracks = languageTracks,
                        overrides = overrides,
                        captureFocus = captureFocus,
                        playerFocusRequester = focusRequester,
                    )
                }
            } else {
                if (portrait) {
                    // Density is read only in portrait, the only branch that converts pixels to
                    // dp.
                    val density = LocalDensity.current
                    // Only the low 32 bits of the packed size are used.
                    val widthDp    = with(density)  { packedSize.toInt().toDp().value }
                    // This is the straight-line distance from the box's position to the touch
                    // point, not only its x part. A touch 30 px right and 40 px below gives 50 px,
                    // which is then converted to dp.
                    val touchXinDp = with(density) {
                        (touchOffset - offsetState.value).getDistance().toDp().value
                    }
                    PortraitControls(
                        showTvControls,
                        controlsState,
                        widthDp,
                        touchXinDp,
                        player,
                        isEnabled,
                        onPrimaryAction,
                        onDismiss,
                        onSecondaryAction,
                        onTertiaryAction,
                        languageTracks,
                        isSeekable,
                        overrides,
                    )
                } else {
                    LandscapeControls(
                        showTvControls,
                        controlsState,
                        player,
                        isEnabled,
                        onPrimaryAction,
                        onDismiss,
                        onSecondaryAction,
                        onTertiaryAction,
                        languageTracks,
                        isSeekable,
                        overrides,
                    )
                }
            }
        }
    }
}
