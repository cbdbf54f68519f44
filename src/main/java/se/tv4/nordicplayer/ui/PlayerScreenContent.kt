package se.tv4.nordicplayer.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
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
 * Builds the player screen: video, auto-hiding controls, skip button, restriction message and
 * debug overlay. The shared state flag makes the first reveal of hideable controls happen only
 * once.
 */
internal class PlayerScreenContent(
    private val state: MutableState<Boolean>,
    private val modifier: Modifier,
    private val seekPosition: Long?,
    private val onClose: (() -> Unit)?,
    private val onFocusPoint: (Boolean) -> Unit,
    private val controlsContent: @Composable (() -> Unit)?,
    private val overlayFlow: Flow<Boolean>?,
    private val player: Player,
    private val customContent: CustomContent?,
    private val overrides: Overrides,
    private val uiType: UiType,
    private val alwaysVisible: Boolean,
    private val autoHide: Boolean,
    private val keyInputEnabled: Boolean,
    private val enabled: Boolean,
) {
    @Composable
    fun Content() {
        Surface(
            content = {
                Box(modifier = modifier) {
                    var videoSize by remember { mutableStateOf(Offset.Zero) }
                    var videoSizeInt by remember { mutableStateOf(IntSize.Zero) }
                    val watchProgress by player.isRenderingVideo.collectAsStateWithLifecycle()
                    // While the player reports CLOSED, onClose runs after every composition, so it
                    // can be called more than once.
                    val playbackClosed = player.playbackState.collectAsStateWithLifecycle().value == PlaybackState.CLOSED
                    if (playbackClosed && onClose != null) SideEffect { onClose() }
                    var audioBarBottomHeight by remember { mutableIntStateOf(0) }
                    VideoContent(
                        watchProgressEnabled = watchProgress && !player.isMuted(),
                        player = player,
                        modifier = Modifier.fillMaxSize(),
                        videoModifier = Modifier.onGloballyPositioned { layoutCoordinates ->
                            val size = layoutCoordinates.size
                            // The same measured size is kept as floats and as ints for the callees
                            // that take each form.
                            videoSize = Offset(size.width.toFloat(), size.height.toFloat())
                            videoSizeInt = layoutCoordinates.size
                        },
                        customContent = customContent,
                        onBottomHeightChanged = { audioBarBottomHeight = it },
                        content = controlsContent,
                    )
                    var controlsVisible by remember { mutableStateOf(false) }
                    var touchDown by remember { mutableStateOf(false) }
                    var lastTouchTime by remember { mutableLongStateOf(0L) }
                    // Example: with alwaysVisible false, watchProgress true and no customContent,
                    // controlsEnabled is false and the controls may hide. Any other mix keeps them
                    // forced on.
                    val bool = !alwaysVisible && watchProgress && customContent == null
                    val controlsEnabled = !bool
                    // Replay mode applies only when the player is muted and the controls are
                    // hideable.
                    val replayControlsEnabled = player.isMuted() && !controlsEnabled

                    var restartable by remember { mutableStateOf<ControlsCaptureFocus?>(null) }
                    val focusRequester = remember { FocusRequester() }
                    var captureFocus by remember { mutableStateOf(false) }
                    val isTvCache = LocalUiType.current == UiType.TV
                    // Keyed on every value the lambda reads directly, so a change rebuilds it
                    // instead of leaving stale captures.
                    val setControlsVisibleWithFocusPoint: (Boolean, Boolean, ControlsCaptureFocus?) -> Unit =
                        remember(replayControlsEnabled, controlsEnabled, onFocusPoint, isTvCache) {
                            { visible, requestFocus, focusPoint ->
                                val show = visible || controlsEnabled
                                controlsVisible = show
                                touchDown = false
                                restartable = focusPoint
                                // Focus is captured only on TV, only when asked, and never in
                                // replay mode.
                                captureFocus = isTvCache && requestFocus && !replayControlsEnabled
                                onFocusPoint(show)
                            }
                        }
                    val setControlsVisible: (Boolean, Boolean) -> Unit = remember(setControlsVisibleWithFocusPoint) {
                        { visible, requestFocus -> setControlsVisibleWithFocusPoint(visible, requestFocus, null) }
                    }

                    // The shared flag stops this from repeating on later compositions. It also
                    // starts the auto-hide timer if autoHide is set.
                    if (!state.value && !controlsEnabled) {
                        SideEffect {
                            state.value = true
                            setControlsVisible(true, false)
                            if (autoHide) lastTouchTime = System.currentTimeMillis()
                        }
                    }
                    // SideEffect runs after every composition, so in replay mode the touch time is
                    // zeroed and the controls are re-shown each time.
                    if (replayControlsEnabled) {
                        SideEffect {
                            lastTouchTime = 0L
                            setControlsVisible(true, false)
                        }
                    } else if (controlsEnabled) {
                        SideEffect { setControlsVisible(true, false) }
                    }
                    var messageResId by remember { mutableStateOf<Int?>(null) }
                    if (overlayFlow != null) {
                        val onControlsChangedHandler = remember(setControlsVisibleWithFocusPoint) {
                            { controlsEngaged: Boolean ->
                                if (controlsEngaged != controlsVisible) {
                                    setControlsVisibleWithFocusPoint(controlsEngaged, false, null)
                                }
                            }
                        }
                        PlaybackRestrictionHandler(
                            player = player,
                            controlsEnabled = controlsVisible,
                            isRestrictedFlow = overlayFlow,
                            onControlsChanged = onControlsChangedHandler,
                            onInteraction = { lastTouchTime = System.currentTimeMillis() },
                            onBackPressed = onClose,
                            onShowRestricted = { if (controlsVisible) setControlsVisible(false, false) },
                            onMessageChanged = { messageResId = it },
                        )
                    }
                    var w by remember { mutableStateOf(Offset.Zero) }
                    var showDebugOverlay by remember { mutableStateOf(false) }
                    // Box draws later children on top, so this overlay sits beneath the controls,
                    // skip button and message.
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
                            .onGloballyPositioned { w = it.positionInRoot() }
                            .fillMaxHeight()
                            .onKeyEvent { keyEvent ->
                                if (!keyInputEnabled || keyEvent.type != KeyEventType.KeyUp || keyEvent.key != Key.Back) {
                                    return@onKeyEvent false
                                }
                                // An open message is dismissed first. The screen closes only if
                                // the controls are hidden and a restriction flow exists.
                                if (messageResId != null) {
                                    messageResId = null
                                    true
                                } else if (!controlsVisible && overlayFlow != null && onClose != null) {
                                    onClose.invoke()
                                    true
                                } else {
                                    false
                                }
                            },
                    ) {
                        // The seek position is dropped in replay mode.
                        val offset = if (!replayControlsEnabled) seekPosition else null

                        autoHidingPlayerControls(
                            player = player,
                            seekPosition = offset,
                            lastTouchTime = lastTouchTime,
                            onTouch = { lastTouchTime = System.currentTimeMillis() },
                            onHide = setControlsVisible,
                            componentsEnabled = controlsVisible,
                            showParts = customContent == null,
                            gridEnabled = replayControlsEnabled,
                            uiType = uiType,
                            videoSize = videoSize,
                            videoSizeInt = videoSizeInt,
                            onBackPressed = onClose, requestFocusChange = touchDown,
                            onFilterChanged = { focused ->
                                touchDown = focused
                                if (focused && !controlsVisible) setControlsVisible(true, false)
                            },
                            onLogoClick = { messageResId = null },
                            overrides = overrides,
                            controlsCaptureFocus = restartable,
                            focusRequester = if(captureFocus) focusRequester else null,
                            modifier = Modifier
                                .modifyIf(enabled) {
                                    // A long press toggles the debug overlay.
                                    pointerInput(Unit) {
                                        detectTapGestures(onLongPress = { showDebugOverlay = !showDebugOverlay })
                                    }
                                },
                        )
                    }

                    SkipSectionButtonInBox(
                        boxScope = this,
                        w = w,
                        videoSize = videoSizeInt,
                        videoSizeOffset = videoSize,
                        player = player,
                        componentsEnabled = controlsVisible,
                        requestFocusChange = { hasFocus: Boolean ->
                            if (isTvCache && hasFocus && !controlsVisible) {
                                captureFocus = true
                                setControlsVisibleWithFocusPoint(true, true, restartable)
                            } else if (!hasFocus) {
                                captureFocus = false
                            }
                        },
                        focusRequester = focusRequester,
                        modifier = Modifier
                            .modifyIf(isTvCache && controlsVisible) {
                                onKeyEvent { keyEvent ->
                                    if (keyEvent.key == Key.DirectionDown && keyEvent.type == KeyEventType.KeyDown) {
                                        setControlsVisibleWithFocusPoint(true, true, null)
                                        true
                                    } else false
                                }
                            }
                            .padding(top = with(LocalDensity.current) { audioBarBottomHeight.toDp() }),
                    )

                    // Custom content is drawn only when not in portrait.
                    if (!isPortrait())
                        customContent?.content?.invoke()

                    // onLaunched clears the message id, so each message is shown once.
                    AnimatedStreamRestrictionMessage(
                        contentDescriptionRes = messageResId?.let { stringResource(it) },
                        modifier = Modifier.align(Alignment.Center),
                        onLaunched = { messageResId = null },
                    )
                }
            },
        )
    }
}
