/*
 * Holds every player-controls argument in an object usable as a composable lambda; invoking it
 * passes them to a private PlayerControls. That function unpacks the Long size into an IntSize and
 * forwards everything, with focusRequester under its new name, to the PlayerControls overload that
 * takes videoSize. A single Long field carries both video dimensions.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.ui.unit.IntSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import se.tv4.nordicplayer.player.Player

internal class PlayerControlsWrapper(
    private val visible: Boolean,
    private val player: Player,
    private val uiType: UiType,
    private val videoPosition: Offset,
    private val packedSize: Long,
    private val hideControls: () -> Unit,
    private val onCloseClick: () -> Unit,
    private val selectLanguage: () -> Unit,
    private val onSeekWhenDisabled: () -> Unit,
    private val overrides: Overrides,
    private val captureFocus: ControlsCaptureFocus,
    private val focusRequester: FocusRequester,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Example: packedSize (1920 shl 32) or 1080 unpacks with shr 32 to width 1920, and toInt
        // keeps the low 32 bits as height 1080. The caller must pack in that order, or width and
        // height swap.
        PlayerControls(
            visible = visible,
            player = player,
            uiType = uiType,
            videoPosition = videoPosition,
            packedSize = packedSize,
            hideControls = hideControls,
            onCloseClick = onCloseClick,
            selectLanguage = selectLanguage,
            onSeekWhenDisabled = onSeekWhenDisabled,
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
    visible: Boolean,
    player: Player,
    uiType: UiType,
    videoPosition: Offset,
    packedSize: Long,
    hideControls: () -> Unit,
    onCloseClick: () -> Unit,
    selectLanguage: () -> Unit,
    onSeekWhenDisabled: () -> Unit,
    overrides: Overrides,
    captureFocus: ControlsCaptureFocus,
    playerFocusRequester: FocusRequester,
) = PlayerControls(
    visible = visible,
    player = player,
    uiType = uiType,
    videoPosition = videoPosition,
    videoSize = IntSize((packedSize shr 32).toInt(), packedSize.toInt()),
    hideControls = hideControls,
    onCloseClick = onCloseClick,
    selectLanguage = selectLanguage,
    onSeekWhenDisabled = onSeekWhenDisabled,
    overrides = overrides,
    captureFocus = captureFocus,
    focusRequester = playerFocusRequester,
)
