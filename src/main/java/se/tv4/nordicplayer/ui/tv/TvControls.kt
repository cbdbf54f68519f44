/*
 * Draws the TV playback overlay: the video surface, metadata at the top, and a bottom area with a
 * time bar, an optional play/pause button and the shared bottom button row. TvControls derives two
 * focus requesters from player state, one for the time bar while paused and one for the play
 * button while buffering, and hands them to the button row so focus can move between these parts.
 * Focus inside the button row is driven by ButtonsCaptureFocus values whose id grows on each
 * request. Requests from the caller arrive as ControlsCaptureFocus and are applied once per id in
 * a SideEffect after composition. Back either hides the controls or returns the button row to its
 * default focus, depending on which element handles the key.
 */
package se.tv4.nordicplayer.ui.tv

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import se.tv4.nordicplayer.R
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.LanguageTracks
import se.tv4.nordicplayer.video.PlayVideo
import se.tv4.nordicplayer.ui.BottomButtons
import se.tv4.nordicplayer.ui.ControlsCaptureFocus
import se.tv4.nordicplayer.ui.ControlsFocus
import se.tv4.nordicplayer.ui.FocusableTextButton
import se.tv4.nordicplayer.ui.MetadataDisplay
import se.tv4.nordicplayer.ui.Overrides
import se.tv4.nordicplayer.ui.PlayerView
import se.tv4.nordicplayer.ui.createTypography
import se.tv4.nordicplayer.ui.TimeBar
import se.tv4.nordicplayer.ui.createUiTestPlayer

/**
 * Fills the remaining row width and catches Back on key down in the preview phase, before the
 * focused button sees it, so Back anywhere in the button row hides the controls and is consumed.
 * The arguments are then forwarded by name to the BottomButtons overload below.
 */
@Composable
private fun RowScope.TvControlButtons(
    tracks: LanguageTracks?,
    focusCapture: ButtonsCaptureFocus?,
    selectLanguage: () -> Unit,
    hideControls: () -> Unit,
    isPlaying: Boolean,
    player: Player,
    playFocus: FocusRequester?,
    replayFocus: FocusRequester?,
    nextFocus: FocusRequester?,
    overrides: Overrides
) {
    Row(
        modifier = Modifier
            .weight(1f)
            .onPreviewKeyEvent { event ->
                when {
                    event.type == KeyEventType.KeyDown && event.key == Key.Back -> {
                        hideControls()
                        true
                    }

                    else -> {
                        // Returning false lets the key continue to the focused button and its own
                        // handlers.
                        false
                    }
                }
            },
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // isBehindLiveWindow is always false from this call, so secondActionEnabled is passed
        // false.
        BottomButtons(
            playFocus = playFocus,
            tracks = tracks,
            trackFocus = focusCapture,
            replayFocus = replayFocus,
            nextFocus = nextFocus,
            selectLanguage = selectLanguage,
            hideControls = hideControls,
            isPlaying = isPlaying,
            isBehindLiveWindow = false,
            player = player,
            overrides = overrides,
        )
    }
}

/**
 * The bottom buttons under the TV row's names: play and replay targets are the first and second
 * focus requesters, next the third; isPlaying enables the language button.
 */
@Composable
private fun RowScope.BottomButtons(
    playFocus: FocusRequester?,
    tracks: LanguageTracks?,
    trackFocus: ButtonsCaptureFocus?,
    replayFocus: FocusRequester?,
    nextFocus: FocusRequester?,
    selectLanguage: () -> Unit,
    hideControls: () -> Unit,
    isPlaying: Boolean,
    isBehindLiveWindow: Boolean,
    player: Player,
    overrides: Overrides,
) = BottomButtons(
    player = player,
    playFocusRequester = playFocus,
    replayFocusRequester = replayFocus,
    nextFocusRequester = nextFocus,
    languageTracks = tracks,
    buttonsCaptureFocus = trackFocus,
    selectLanguage = selectLanguage,
    hideControls = hideControls,
    secondActionEnabled = isBehindLiveWindow,
    firstActionEnabled = isPlaying,
    overrides = overrides,
)

@Composable
internal fun TvControls(
    videoState: State<PlayVideo?>,
    isPlaying: Boolean,
    player: Player,
    hideControls: () -> Unit,
    selectLanguage: () -> Unit,
    onSeekWhenDisabled: () -> Unit,
    tracks: LanguageTracks?,
    overrides: Overrides,
    focusCapture: ControlsCaptureFocus?,
    initialFocus: FocusRequester?,
) {
    // Read from the player's own state rather than the isPlaying parameter; this value decides the
    // focus layout and what the button row receives as isPlaying.
    val playWhenReady = player.isPlaying.value
    val bufferState = player.buffering.collectAsStateWithLifecycle().value

    // Recreated whenever play state flips. A requester exists only while paused, and the time bar
    // takes focus through it; while playing it is null and the time bar gets no requester.
    val playButtonFocus = remember(playWhenReady) {
        if (playWhenReady) null else FocusRequester()
    }
    // Exists only while the player reports buffering, and the play button below is composed only
    // when this is non-null, so the button appears and disappears with buffering.
    val bottomRowFocus = remember(bufferState) {
        if (bufferState) FocusRequester() else null
    }

    // Id of the last caller focus request already applied; it starts null, so a null focusCapture
    // is never acted on.
    var handledCommand by remember { mutableStateOf<Int?>(null) }
    var buttonFocusCapture by remember {
        mutableStateOf<ButtonsCaptureFocus?>(null)
    }
    // Each call issues a new capture so the buttons react even to a repeated target
    val focusButtons: (ButtonsFocus) -> Unit = remember {
        { buttonFocus ->
            val version = buttonFocusCapture?.id?.inc() ?: 1
            // For example, a previous capture with id 3 makes the next one 4; with no previous
            // capture the first id is 1.
            buttonFocusCapture = ButtonsCaptureFocus(version, buttonFocus)
        }
    }
    // When playback starts, focus moves to the play button, but only if buffering was also true,
    // since otherwise the captured requester is null.
    LaunchedEffect(playWhenReady) {
        if (playWhenReady) {
            bottomRowFocus?.requestFocus()
        }
    }
    Box(
        modifier = Modifier.fillMaxSize(),
    ) {
        PlayerView(
            player,
            Modifier.fillMaxSize(),
        )
        // Overlay above the video, padded 50dp; SpaceBetween pushes the metadata to the top and
        // the controls to the bottom.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(50.dp),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(0.4f)
            ) {
                MetadataDisplay(
                    playVideo = videoState,
                    overrides = overrides,
                )
            }
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .onKeyEvent {
                        // Back keys not consumed by a focused child bubble up here and send the
                        // button row to its default focus.
                        if (it.key == Key.Back) {
                            focusButtons(ButtonsFocus.DEFAULT)
                            true
                        } else {
                            false
                        }
                    }
            ) {
                TimeBar(
                    player,
                    true,
                    Modifier.fillMaxWidth(),
                    onSeekWhenDisabled,
                    Modifier
                        .fillMaxWidth()
                        .let { modifier ->
                            if (playButtonFocus != null) {
                                // Keep focus on the time bar while seeking
                                modifier
                                    .focusRequester(playButtonFocus)
                                    .focusProperties {
                                        // Pointing left, up and right at its own requester leaves
                                        // down as the only direction not redirected off the time
                                        // bar.
                                        left = playButtonFocus
                                        up = playButtonFocus
                                        right = playButtonFocus
                                    }
                            } else {
                                modifier
                            }
                        }
                        .onKeyEvent { keyEvent ->
                            if (keyEvent.key == Key.Back) {
                                // Consuming Back here keeps it from also reaching the enclosing
                                // column's handler.
                                focusButtons(ButtonsFocus.DEFAULT)
                                true
                            } else {
                                false
                            }
                        }
                )

                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (bottomRowFocus != null) {
                        // TvPlayButton passes the current isPlaying as paused, so a press while
                        // playing pauses, and a press while stopped starts playback and also hides
                        // the controls.
                        TvPlayButton(
                            isPlaying = isPlaying,
                            setPaused = { paused ->
                                if (paused) {
                                    player.pause()
                                } else {
                                    player.play()
                                    hideControls()
                                }
                            },
                            modifier = Modifier
                                .focusRequester(bottomRowFocus)
                                .focusProperties {
                                    left = bottomRowFocus
                                    // Up leads to the time bar while paused; otherwise it resolves
                                    // to the play button itself.
                                    up = if (!playWhenReady && playButtonFocus != null) {
                                        playButtonFocus
                                    } else {
                                        bottomRowFocus
                                    }
                                }
                                .onKeyEvent { keyEvent ->
                                    when (keyEvent.key) {
                                        // Vertical keys go to the time bar when it has a
                                        // requester, and are consumed even when it is null, so
                                        // focus stays on the play button.
                                        Key.DirectionUp, Key.DirectionDown -> {
                                            playButtonFocus?.requestFocus()
                                            true
                                        }

                                        Key.DirectionRight -> {
                                            // Right hands focus to the button row's left button
                                            // through a new capture.
                                            focusButtons(ButtonsFocus.LEFT_BUTTON)
                                            true
                                        }

                                        Key.Back -> {
                                            hideControls()
                                            true
                                        }

                                        else -> false
                                    }
                                },
                        )
                    }
                    // The row gets playWhenReady instead of the isPlaying parameter, the time bar
                    // requester as its play target, the play button requester as its replay target
                    // and the caller's initialFocus as its next target.
                    TvControlButtons(
                        tracks = tracks,
                        hideControls = hideControls,
                        isPlaying = playWhenReady,
                        selectLanguage = selectLanguage,
                        focusCapture = buttonFocusCapture,
                        player = player,
                        playFocus = playButtonFocus,
                        replayFocus = bottomRowFocus,
                        nextFocus = initialFocus,
                        overrides = overrides,
                    )
                }
            }
        }
    }
    // Apply each focus request from the caller only once
    if (handledCommand != focusCapture?.id) {
        // SideEffect runs after the composition is applied, so the requesters above are attached
        // before requestFocus is called. Recording the id causes a recomposition in which the
        // check fails, so the request is not repeated; a new id from the caller, such as going
        // from 1 to 2, is applied again.
        SideEffect {
            handledCommand = focusCapture?.id
            focusCapture?.run {
                if (focus == ControlsFocus.RIGHT_BUTTON) {
                    focusButtons(ButtonsFocus.RIGHT_BUTTON)
                } else {
                    // Other requests prefer the time bar while paused, then the play button while
                    // buffering; if neither exists the button row takes its default focus. For
                    // example, playing without buffering leaves both null and gives DEFAULT.
                    val focusTarget = playButtonFocus ?: bottomRowFocus
                    when {
                        focusTarget != null -> focusTarget.requestFocus()
                        else -> focusButtons(ButtonsFocus.DEFAULT)
                    }
                }
            }
        }
    }
}

/**
 * Shows a pause icon while playing and a play icon otherwise, and on click passes the current
 * isPlaying to setPaused, so true means pause now and false means start playing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TvPlayButton(
    isPlaying: Boolean,
    setPaused: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    val iconRes = if (isPlaying) {
        R.drawable.ic_mft_pause
    } else {
        R.drawable.ic_mft_play
    }
    // Turning off minimum interactive size enforcement, together with the 1dp minimum width, lets
    // the button size to its icon instead of being enlarged to Material's default minimum touch
    // size.
    CompositionLocalProvider(
        LocalMinimumInteractiveComponentEnforcement provides false
    ) {
        FocusableTextButton(
            onClick = { setPaused(isPlaying) },
            modifier = modifier.defaultMinSize(minWidth = 1.dp),
        ) {
            // No content description is set, so accessibility services get no label from this
            // icon.
            Icon(painter = painterResource(id = iconRes), contentDescription = null)
        }
    }
}

/**
 * Renders the controls with a test player in a dark theme; the capture with id 1 and DEFAULT focus
 * is applied once after the first composition.
 */
@Preview(device = Devices.TV_1080p)
@Composable
private fun PreviewTvControls() {
    val player = createUiTestPlayer()
    val metadata = player.playVideo.collectAsStateWithLifecycle()

    val tracks = player.languageTracks.collectAsStateWithLifecycle().value
    MaterialTheme(
        colorScheme = darkColorScheme(),
        typography = createTypography(FontFamily.SansSerif)
    ) {
        TvControls(
            videoState = metadata,
            isPlaying = player.isPlaying.collectAsStateWithLifecycle().value,
            player = player,
            hideControls = {},
            selectLanguage = {},
            onSeekWhenDisabled = {},
            tracks = tracks,
            overrides = Overrides(),
            initialFocus = null,
            focusCapture = ControlsCaptureFocus(1, ControlsFocus.DEFAULT)
        )
    }
}
