package se.tv4.nordicplayer.ui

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
