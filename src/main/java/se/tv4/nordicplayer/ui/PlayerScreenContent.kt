/*
 * Builds the player screen as a stack of layers in one Box: the video, a debug overlay, the
 * auto-hiding controls, a skip-section button, custom content and a restriction message. Every
 * change to whether the controls are shown goes through setControlsVisibleWithFocusPoint. While
 * controlsEnabled is true it forces them on, it closes the language selector when they hide, it
 * decides whether TV focus is captured, and it reports the result to onControlsVisibilityChange.
 * Keys arrive in two ways: through the optional keyEvents flow handled by HandleCustomKeyEvents,
 * and as Back key-up events on the controls container. lastTouchTime holds the last interaction
 * and is passed to AutoHidingPlayerControls.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.Flow
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.PlaybackState
import se.tv4.nordicplayer.util.modifyIf

/**
 * The state flag belongs to the caller and outlives this composition, so the first forced show of
 * hideable controls happens only once. seekPosition is passed as the controls' hide delay in every
 * mode except replay mode.
 */
@Composable
internal fun PlayerScreenContent(
    state: MutableState<Boolean>,
    modifier: Modifier,
    seekPosition: Long?,
    onClose: (() -> Unit)?,
    onControlsVisibilityChange: ((Boolean) -> Unit)?,
    overlayContent: @Composable (() -> Unit)?,
    keyEvents: Flow<CustomKeyEvent>?,
    player: Player,
    customContent: CustomContent?,
    overrides: Overrides,
    uiType: UiType,
    autoPlay: Boolean,
    fullscreen: Boolean,
    showControls: Boolean,
    isLive: Boolean,
) {
        Surface(
            content = {
                Box(modifier = modifier) {
                    // Both values stay zero until the overlay is laid out for the first time.
                    // After that they update on every placement and are passed to the controls and
                    // to the skip button.
                    var videoPosition by remember { mutableStateOf(Offset.Zero) }
                    var videoSize by remember { mutableStateOf(IntSize.Zero) }
                    // This value decides whether the video fills the screen and whether the
                    // controls are allowed to hide.
                    val isRenderingVideo by player.isRenderingVideo.collectAsStateWithLifecycle()
                    // When the player reports CLOSED, onClose runs once for that change.
                    val playbackClosed = player.playbackState.collectAsStateWithLifecycle().value == PlaybackState.CLOSED
                    LaunchedEffect(playbackClosed) { if (playbackClosed) onClose?.invoke() }
                    // The height arrives in pixels from VideoArea and is turned into dp for the
                    // skip button's top padding.
                    var videoHeight by remember { mutableIntStateOf(0) }
                    // The video fills the screen only while it renders locally. When the player is
                    // remote, fullscreen is false even if video is rendering.
                    VideoArea(
                        fullscreen = isRenderingVideo && !player.isRemote,
                        player = player,
                        modifier = Modifier.fillMaxSize(),
                        overlayModifier = Modifier.onGloballyPositioned { layoutCoordinates ->
                            // The video's position (as floats) and its measured size (as ints), for
                            // the callees that take each.
                            videoPosition = layoutCoordinates.positionInRoot()
                            videoSize = layoutCoordinates.size
                        },
                        customContent = customContent,
                        onVideoSizeChange = { videoHeight = it },
                        overlayContent = overlayContent,
                    )
                    // The controls start hidden. They only change through
                    // setControlsVisibleWithFocusPoint.
                    var controlsVisible by remember { mutableStateOf(false) }
                    var showLanguageSelector by remember { mutableStateOf(false) }
                    // This starts at 0 and is set back to 0 on every composition in replay mode.
                    // Navigation keys, the controls' own reset and the first fullscreen show set
                    // it to the current time.
                    var lastTouchTime by remember { mutableLongStateOf(0L) }
                    // Example: with autoPlay false, isRenderingVideo true and no customContent,
                    // controlsEnabled is false and the controls may hide. Any other mix keeps them
                    // forced on.
                    val controlsMayHide = !autoPlay && isRenderingVideo && customContent == null
                    val controlsEnabled = !controlsMayHide
                    // Replay mode applies only when the player is remote and the controls are
                    // hideable.
                    val replayControlsEnabled = player.isRemote && !controlsEnabled

                    // Null means the controls have no particular element to focus.
                    var controlsFocusPoint by remember { mutableStateOf<ControlsCaptureFocus?>(null) }
                    val focusRequester = remember { FocusRequester() }
                    var captureFocus by remember { mutableStateOf(false) }
                    // This reads the UI type from the composition local, not from the uiType
                    // parameter.
                    val isTv = LocalUiType.current == UiType.TV
                    // The lambda is rebuilt only when one of its keys changes. The state it writes
                    // is held by delegates, so the same instance always sees current values.
                    val setControlsVisibleWithFocusPoint: (Boolean, Boolean, ControlsCaptureFocus?) -> Unit =
                        remember(replayControlsEnabled, controlsEnabled, onControlsVisibilityChange, isTv) {
                            { visible, requestFocus, focusPoint ->
                                val show = visible || controlsEnabled
                                // Example: a call with visible false while controlsEnabled is true
                                // gives show true. The controls stay up and the callback reports
                                // true.
                                controlsVisible = show
                                // Hiding the controls closes the language selector; showing them again (after every
                                // composition while the controls are enabled) leaves it open.
                                if (!show) showLanguageSelector = false
                                controlsFocusPoint = focusPoint
                                // Focus is captured only on TV, only when the caller asked for it,
                                // and never in replay mode. Every call overwrites the previous
                                // value.
                                captureFocus = isTv && requestFocus && !replayControlsEnabled
                                onControlsVisibilityChange?.invoke(show)
                            }
                        }
                    // This is a shortcut for callers that have no focus point to pass.
                    val setControlsVisible: (Boolean, Boolean) -> Unit = remember(setControlsVisibleWithFocusPoint) {
                        { visible, requestFocus -> setControlsVisibleWithFocusPoint(visible, requestFocus, null) }
                    }

                    // The shared flag stops this from repeating on later compositions. It also
                    // starts the auto-hide timer if fullscreen is set.
                    if (!state.value && !controlsEnabled) {
                        // SideEffect runs after the composition is applied. The flag is therefore
                        // set before any later composition can check it again.
                        SideEffect {
                            state.value = true
                            setControlsVisible(true, false)
                            if (fullscreen) lastTouchTime = System.currentTimeMillis()
                        }
                    }
                    if (replayControlsEnabled) {
                        // In replay mode this runs after every composition. It keeps the controls
                        // shown and keeps the interaction time at 0.
                        SideEffect {
                            lastTouchTime = 0L
                            setControlsVisible(true, false)
                        }
                    } else if (controlsEnabled) {
                        // While the controls are enabled, this re-shows them after every
                        // composition. Any hide request only lasts until the next composition.
                        SideEffect { setControlsVisible(true, false) }
                    }
                    // A number key sets this id. Back, a seek while disabled, or the message's
                    // dismiss action clears it.
                    var messageResId by remember { mutableStateOf<Int?>(null) }
                    if (keyEvents != null) {
                        // The handler acts only when the requested state differs from the current
                        // one, so repeated engage events do not fire onControlsVisibilityChange
                        // again.
                        val onControlsChangedHandler = remember(setControlsVisibleWithFocusPoint) {
                            { controlsEngaged: Boolean ->
                                if (controlsEngaged != controlsVisible) {
                                    setControlsVisibleWithFocusPoint(controlsEngaged, false, null)
                                }
                            }
                        }
                        // Dismiss hides the controls only if they are showing. The play/pause key
                        // is wired to onClose.
                        HandleCustomKeyEvents(
                            player = player,
                            keepOpen = controlsVisible,
                            keyEvents = keyEvents,
                            setControlsVisible = onControlsChangedHandler,
                            onNavigate = { lastTouchTime = System.currentTimeMillis() },
                            onPlayPause = { onClose?.invoke() },
                            onDismiss = { if (controlsVisible) setControlsVisible(false, false) },
                            onNumberKey = { messageResId = it },
                        )
                    }
                    // This is the controls container's position in the root. The skip button
                    // receives it as containerOffset.
                    var controlsOffset by remember { mutableStateOf(Offset.Zero) }
                    var showDebugOverlay by remember { mutableStateOf(false) }
                    // The overlay is composed before the controls Box, so the controls draw above
                    // it.
                    if (showDebugOverlay) {
                        DebugOverlay(
                            player = player,
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(16.dp),
                        )
                    }
                    Box(
                        modifier = Modifier
                            .onGloballyPositioned { controlsOffset = it.positionInRoot() }
                            .fillMaxHeight()
                            .onKeyEvent { keyEvent ->
                                if (!showControls || keyEvent.type != KeyEventType.KeyUp || keyEvent.key != Key.Back) {
                                    return@onKeyEvent false
                                }
                                if (messageResId != null) {
                                    messageResId = null
                                    true
                                } else if (!controlsVisible && keyEvents != null && onClose != null) {
                                    onClose.invoke()
                                    true
                                } else {
                                    false
                                }
                            },
                    ) {
                        // Example: outside replay mode with seekPosition 5000, the hide delay is
                        // 5000. In replay mode it is null whatever seekPosition is.
                        val hideDelayMs = if (!replayControlsEnabled) seekPosition else null

                        // Interaction with the controls is enabled only when there is no custom
                        // content.
                        AutoHidingPlayerControls(
                            player = player,
                            hideDelayMs = hideDelayMs,
                            lastInteractionMs = lastTouchTime,
                            resetLastInteractionTime = { lastTouchTime = System.currentTimeMillis() },
                            setControlsVisible = setControlsVisible,
                            controlsVisible = controlsVisible,
                            interactionEnabled = customContent == null,
                            replayControlsEnabled = replayControlsEnabled,
                            uiType = uiType,
                            videoPosition = videoPosition,
                            videoSize = videoSize,
                            onCloseClick = { onClose?.invoke() }, showLanguageSelector = showLanguageSelector,
                            setLanguageSelectorVisible = { focused ->
                                showLanguageSelector = focused
                                if (focused && !controlsVisible) setControlsVisible(true, false)
                            },
                            onSeekWhenDisabled = { messageResId = null },
                            overrides = overrides,
                            captureFocus = controlsFocusPoint,
                            focusRequester = if(captureFocus) focusRequester else null,
                            modifier = Modifier
                                .modifyIf(isLive) {
                                    // A long press toggles the debug overlay.
                                    pointerInput(Unit) {
                                        // The gesture handler is added only for live playback. Its
                                        // Unit key means the detector is set up once and not
                                        // restarted.
                                        detectTapGestures(onLongPress = { showDebugOverlay = !showDebugOverlay })
                                    }
                                },
                        )
                    }

                    // The button is placed from the video's root position and size together with
                    // the controls container's offset. It shares focusRequester with the controls.
                    SkipSectionButton(
                        videoPosition = videoPosition,
                        videoSize = videoSize,
                        containerOffset = controlsOffset,
                        player = player,
                        controlsVisible = controlsVisible,
                        visibilityChanged = { hasFocus: Boolean ->
                            if (isTv && hasFocus && !controlsVisible) {
                                // On TV, when the button gains focus while the controls are
                                // hidden, the controls are shown and asked for focus, and the
                                // current focus point is kept. The call below sets captureFocus
                                // again and makes it false in replay mode.
                                captureFocus = true
                                setControlsVisibleWithFocusPoint(true, true, controlsFocusPoint)
                            } else if (!hasFocus) {
                                // Losing focus drops capture, so the controls no longer receive
                                // focusRequester.
                                captureFocus = false
                            }
                        },
                        focusRequester = focusRequester,
                        modifier = Modifier
                            .modifyIf(isTv && controlsVisible) {
                                // This handler exists only on TV while the controls are visible. A
                                // Down key-down sends focus back into the controls with no focus
                                // point and consumes the event.
                                onKeyEvent { keyEvent ->
                                    if (keyEvent.key == Key.DirectionDown && keyEvent.type == KeyEventType.KeyDown) {
                                        setControlsVisibleWithFocusPoint(true, true, null)
                                        true
                                    } else false
                                }
                            }
                            .padding(top = with(LocalDensity.current) { videoHeight.toDp() }),
                    )

                    // Custom content is composed only when the screen is not in portrait.
                    if (!isPortrait())
                        customContent?.content?.invoke()

                    // onDismiss clears the message id, so each message is shown once.
                    StreamRestrictionMessage(
                        message = messageResId?.let { stringResource(it) },
                        modifier = Modifier.align(Alignment.Center),
                        onDismiss = { messageResId = null },
                    )
                }
            },
        )
}
