/*
 * Publishes the given UiType through LocalUiType to everything composed beneath it. It then passes
 * every argument, in the same order, to the positional PlayerScreenContent overload. That overload
 * calls the named-argument PlayerScreenContent that draws the screen.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.flow.Flow
import se.tv4.nordicplayer.ads.AdState
import se.tv4.nordicplayer.player.Player

/**
 * LocalUiType is only visible to composables called inside this lambda, so PlayerScreenContent
 * must run within the provider block rather than beside it.
 */
@Composable
private fun PlayerScreenWithUiType(
    overrides: Overrides,
    uiType: UiType,
    fullscreen: Boolean,
    showControls: Boolean,
    autoPlay: Boolean,
    isLive: Boolean,
    onClose: () -> Unit,
    onVideoSizeChange: (height: Int) -> Unit,
    overlayContent: @Composable () -> Unit,
    customContent: CustomContent,
    displayControlTimer: MutableState<Boolean>,
    player: Player,
    modifier: Modifier,
    seekPosition: Long?,
    adStates: Flow<AdState?>,
) = CompositionLocalProvider(LocalUiType provides uiType) {
    // Arguments are positional, so their order must match PlayerScreenContent's parameter list
    // exactly. fullscreen, showControls, autoPlay and isLive are all Booleans, and onClose and
    // overlayContent are both lambdas, so swapping any two would still compile but change
    // behaviour silently.
    PlayerScreenContent(
        overrides,
        uiType,
        fullscreen,
        showControls,
        autoPlay,
        isLive,
        onClose,
        onVideoSizeChange,
        overlayContent,
        customContent,
        displayControlTimer,
        player,
        modifier,
        seekPosition,
        adStates
    )
}

/**
 * PlayerScreenWithUiType's argument order, handed on by name to PlayerScreenContent; the video
 * height callback and the ad states have no counterpart there, and no remote keys are handled.
 */
@Composable
private fun PlayerScreenContent(
    overrides: Overrides,
    uiType: UiType,
    fullscreen: Boolean,
    showControls: Boolean,
    autoPlay: Boolean,
    isLive: Boolean,
    onClose: () -> Unit,
    @Suppress("UNUSED_PARAMETER") onVideoSizeChange: (height: Int) -> Unit,
    overlayContent: @Composable () -> Unit,
    customContent: CustomContent,
    displayControlTimer: MutableState<Boolean>,
    player: Player,
    modifier: Modifier,
    seekPosition: Long?,
    @Suppress("UNUSED_PARAMETER") adStates: Flow<AdState?>,
) = PlayerScreenContent(
    state = displayControlTimer,
    modifier = modifier,
    seekPosition = seekPosition,
    onClose = onClose,
    onControlsVisibilityChange = null,
    overlayContent = overlayContent,
    keyEvents = null,
    player = player,
    customContent = customContent,
    overrides = overrides,
    uiType = uiType,
    autoPlay = autoPlay,
    fullscreen = fullscreen,
    showControls = showControls,
    isLive = isLive,
)
