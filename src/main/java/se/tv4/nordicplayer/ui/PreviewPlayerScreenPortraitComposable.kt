package se.tv4.nordicplayer.ui

import se.tv4.nordicplayer.player.Player
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize
import androidx.compose.runtime.Composable

/**
 * Only the track list gets width and height; every callback does nothing and focus changes go
 * unreported.
 */
@Composable
private fun PreviewPlayerScreenPortraitComposable(
    uiType: UiType,
    width: Long,
    height: Long,
) = playerControls(
    isPlaying = true,
    player = createUiTestPlayer(),
    uiType = uiType,
    trackIteratorWidth = width,
    trackIteratorHeight = height,
    onApplyClick = {},
    onDismiss = {},
    onTrackClick = {},
    onTrackPopUpMenuClick = {},
    overrides = Overrides(),
    controlsCaptureFocus = ControlsCaptureFocus(1, ControlsFocus.DEFAULT),
    onFocusChange = null
)

/**
 * PlayerControls under the preview's names. The two Longs are the video position and size as
 * Offset and IntSize pack them (x or width in the high 32 bits, y or height in the low).
 */
@Composable
private fun playerControls(
    isPlaying: Boolean,
    player: Player,
    uiType: UiType,
    trackIteratorWidth: Long,
    trackIteratorHeight: Long,
    onApplyClick: () -> Unit,
    onDismiss: () -> Unit,
    onTrackClick: () -> Unit,
    onTrackPopUpMenuClick: () -> Unit,
    overrides: Overrides,
    controlsCaptureFocus: ControlsCaptureFocus,
    onFocusChange: FocusRequester?,
) = PlayerControls(
    visible = isPlaying,
    player = player,
    uiType = uiType,
    videoPosition = Offset(
        Float.fromBits((trackIteratorWidth shr 32).toInt()),
        Float.fromBits(trackIteratorWidth.toInt()),
    ),
    videoSize = IntSize((trackIteratorHeight shr 32).toInt(), trackIteratorHeight.toInt()),
    hideControls = onApplyClick,
    onCloseClick = onDismiss,
    selectLanguage = onTrackClick,
    onSeekWhenDisabled = onTrackPopUpMenuClick,
    overrides = overrides,
    captureFocus = controlsCaptureFocus,
    focusRequester = onFocusChange,
)

/**
 * The portrait controls over a preview video placed at videoPosition with videoSize.
 */
@Composable
internal fun PortraitPreviewContent(uiType: UiType, videoPosition: Offset, videoSize: IntSize) =
    PreviewPlayerScreenPortraitComposable(
        uiType,
        (videoPosition.x.toRawBits().toLong() shl 32) or (videoPosition.y.toRawBits().toLong() and 0xFFFFFFFFL),
        (videoSize.width.toLong() shl 32) or (videoSize.height.toLong() and 0xFFFFFFFFL),
    )
