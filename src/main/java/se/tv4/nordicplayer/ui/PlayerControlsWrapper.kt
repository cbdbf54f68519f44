package se.tv4.nordicplayer.ui

import androidx.compose.ui.unit.IntSize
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

/**
 * PlayerControls under the wrapper's names; packedSize is the video size as IntSize packs it
 * (width in the high 32 bits, height in the low).
 */
@Composable
private fun PlayerControls(
    showControls: Boolean,
    player: Player,
    uiType: UiType,
    touchOffset: Offset,
    packedSize: Long,
    onPrimaryAction: () -> Unit,
    onSecondaryAction: () -> Unit,
    onTertiaryAction: () -> Unit,
    onDismiss: () -> Unit,
    overrides: Overrides,
    captureFocus: ControlsCaptureFocus,
    playerFocusRequester: FocusRequester,
) = PlayerControls(
    visible = showControls,
    player = player,
    uiType = uiType,
    videoPosition = touchOffset,
    videoSize = IntSize((packedSize shr 32).toInt(), packedSize.toInt()),
    hideControls = onPrimaryAction,
    onCloseClick = onSecondaryAction,
    selectLanguage = onTertiaryAction,
    onSeekWhenDisabled = onDismiss,
    overrides = overrides,
    captureFocus = captureFocus,
    focusRequester = playerFocusRequester,
)
