package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import se.tv4.nordicplayer.player.Player

/**
 * Composable lambda that passes every field unchanged to PlayerControls. Each value is fixed per
 * instance.
 */
internal class PlayerControlsWrapper(
    private val showControls: Boolean,
    private val player: Player,
    private val uiType: UiType,
    private val touchOffset: Offset,
    private val packedSize: Long,
    private val onPrimaryAction: () -> Unit,
    private val onSecondaryAction: () -> Unit,
    private val onTertiaryAction: () -> Unit,
    private val onDismiss: () -> Unit,
    private val overrides: Overrides,
    private val captureFocus: ControlsCaptureFocus,
    private val focusRequester: FocusRequester,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The stored focusRequester is passed on as playerFocusRequester. The other arguments keep
        // their names.
        PlayerControls(
            showControls = showControls,
            player = player,
            uiType = uiType,
            touchOffset = touchOffset,
            packedSize = packedSize,
            onPrimaryAction = onPrimaryAction,
            onSecondaryAction = onSecondaryAction,
            onTertiaryAction = onTertiaryAction,
            onDismiss = onDismiss,
            overrides = overrides,
            captureFocus = captureFocus,
            playerFocusRequester = focusRequester,
        )
    }
}
