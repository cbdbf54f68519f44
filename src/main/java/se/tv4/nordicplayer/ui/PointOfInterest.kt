/*
 * Shows a skip recap or skip intro button while playback is inside such a breakpoint. The
 * player-driven overload asks a private helper for the active breakpoint, which combines the
 * player's breakpoint list and current position. It then maps the breakpoint type to a label and
 * renders the plain text button. The skipped list lives in the overload's state and is cleared on
 * every player event. The BoxScope overload places that button at the bottom end of a box laid
 * over the video's area.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import fi.welnevik.R

import kotlinx.coroutines.flow.collectLatest

import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.video.MediaBreakpoint
import se.tv4.nordicplayer.video.MediaBreakpointType

@Composable
fun SkipSectionButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    FocusableFilledTextButton(
        onClick = onClick,
        modifier = modifier,
    ) {
        Text(text = text, style = MaterialTheme.typography.labelLarge)
    }
}

/**
 * When no recap or intro is active, it renders a focusable Spacer instead of the button and
 * reports visibility false.
 */
@Composable
fun SkipSectionButton(
    player: Player,
    controlsVisible: Boolean,
    visibilityChanged: (Boolean) -> Unit,
    focusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    // Keyed on player, so a new player starts with an empty list. Any emission of player.events
    // clears it, which makes earlier skipped breakpoints eligible again.
    val skippedMediaBreakpoints = remember(player) { mutableStateOf(emptyList<MediaBreakpoint>()) }
    LaunchedEffect(player) {
        player.events.collectLatest {
            skippedMediaBreakpoints.value = emptyList()
        }
    }
    // Reading .value here makes this composable recompose whenever the derived breakpoint changes.
    val pointOfInterest = player.getActivePointOfInterest(skippedMediaBreakpoints.value, controlsVisible).value
    val skipButtonText = when (pointOfInterest?.type) {
        MediaBreakpointType.RECAP -> stringResource(R.string.skip_recap)
        MediaBreakpointType.INTRO -> stringResource(R.string.skip_intro)
        else -> null
    }
    // Keyed on the label, so the callback runs on first composition and again only when the label
    // changes, for example from null to the intro text.
    LaunchedEffect(skipButtonText) { visibilityChanged.invoke(skipButtonText != null) }
    if (pointOfInterest == null || skipButtonText == null) {
        // Keeps focusRequester attached to a node even when no button is shown, so focus requests
        // still have a target.
        Spacer(modifier = Modifier.focusRequester(focusRequester))
        return
    }
    // Adding the breakpoint to the skipped list gives the helper a new key, so it stops returning
    // this breakpoint. The seek then goes to its exclusive end, e.g. start 10000 plus duration
    // 30000 gives 40000.
    SkipSectionButton(
        text = skipButtonText,
        onClick = {
            val previous = skippedMediaBreakpoints.value
            skippedMediaBreakpoints.value = previous + pointOfInterest
            // Jump to the end of the breakpoint
            player.seek(pointOfInterest.startTimeMs + pointOfInterest.durationMs)
        },
        modifier = modifier.focusRequester(focusRequester),
    )
    if (LocalUiType.current == UiType.TV && !controlsVisible) {
        // Runs again for each new breakpoint, so on TV the button takes focus whenever it appears
        // while the controls are hidden.
        LaunchedEffect(pointOfInterest) { focusRequester.requestFocus() }
    }
}

/**
 * The recap or intro breakpoint the playback position is inside, unless it was skipped; null
 * otherwise.
 */
@Composable
private fun Player.getActivePointOfInterest(
    skipped: List<MediaBreakpoint>,
    controlsVisible: Boolean,
): State<MediaBreakpoint?> {
    // Remembered per player, so recomposition does not create and collect a new flow.
    val breakpoints = remember(this) { ActivePointOfInterestFlow(playVideo) }
        .collectAsStateWithLifecycle(initialValue = emptyList())
    val position = currentPosition.collectAsStateWithLifecycle()
    // derivedStateOf only tracks State reads, and skipped is a plain list, so it is a key. A new
    // list builds a fresh derived state.
    return remember(this, skipped) {
        derivedStateOf {
            val now = position.value ?: return@derivedStateOf null
            // The range is half-open. Start 5000 with duration 20000 matches positions 5000 to
            // 24999. If several breakpoints match, the first in list order wins.
            breakpoints.value.firstOrNull { breakpoint ->
                (breakpoint.type == MediaBreakpointType.RECAP || breakpoint.type == MediaBreakpointType.INTRO) &&
                    now >= breakpoint.startTimeMs &&
                    now < breakpoint.startTimeMs + breakpoint.durationMs &&
                    breakpoint !in skipped
            }
        }
    }
}

/**
 * Sizes the box to the video's height and offsets it to the video's top-left within the container.
 */
@Composable
fun BoxScope.SkipSectionButton(
    videoPosition: Offset,
    videoSize: IntSize,
    containerOffset: Offset,
    player: Player,
    controlsVisible: Boolean,
    visibilityChanged: (Boolean) -> Unit,
    focusRequester: FocusRequester,
    modifier: Modifier = Modifier,
) {
    val isTv = LocalUiType.current == UiType.TV
    with(LocalDensity.current) {
        // Padding is the pixel gap converted to dp, e.g. videoPosition.x 300 minus containerOffset.x
        // 100 gives 200 px.
        Box(
            modifier = modifier
                .padding(start = (videoPosition.x - containerOffset.x).toDp(), top = (videoPosition.y - containerOffset.y).toDp())
                .align(Alignment.TopStart)
                .fillMaxWidth(1f)
                .height(videoSize.height.toDp()),
            contentAlignment = Alignment.TopStart,
        ) {
            val portrait = isPortrait()
            // Portrait uses 16.dp on all sides. Otherwise horizontal padding is 48.dp, and
            // vertical padding is 48.dp on TV and 32.dp elsewhere.
            SkipSectionButton(
                player = player,
                controlsVisible = controlsVisible,
                visibilityChanged = visibilityChanged,
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(
                        horizontal = if (portrait) 16.dp else 48.dp,
                        vertical = if (portrait) 16.dp else if (isTv) 48.dp else 32.dp,
                    ),
                focusRequester = focusRequester,
            )
        }
    }
}

@PlaygroundPreview
@Composable
private fun PreviewSkipSectionButton() {
    SkipSectionButton(
        text = "Hoppa över intro",
        onClick = {}
    )
}
