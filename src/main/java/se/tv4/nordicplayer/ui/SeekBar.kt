/*
 * Draws a horizontal playback timeline on a Compose Canvas and turns drag gestures and D-pad arrow
 * keys into scrub previews and seeks. SeekBar keeps a pending scrub position in local state. Each
 * drag delta or key press updates it and reports it through doScrubbing. Releasing the drag or key
 * commits it through doSeek and then reports null to end scrubbing. PlayerSeekBar collects a
 * Player's flows and wires them into SeekBar, and the timeToX and drawBar helpers map times to
 * pixels inside a thumb-wide inset so bars and thumb line up.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import fi.welnevik.R
import kotlin.math.roundToLong
import se.tv4.nordicplayer.ads.UpcomingAdBreak
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.PlaybackAction
import se.tv4.nordicplayer.state.PlaybackState
import timber.log.Timber

/**
 * thumbSize sets both the canvas height and the horizontal inset that timeToX leaves at each end.
 */
internal val thumbSize = 20.dp
internal val barHeight = 3.dp
internal val tickWidth = 4.dp

@Composable
fun SeekBar(
    enabled: Boolean,
    position: Long?,
    duration: Long?,
    upcomingAdBreaks: List<UpcomingAdBreak>,
    modifier: Modifier = Modifier,
    seekLocked: Boolean = false,
    doSeek: (Long) -> Unit,
    doScrubbing: (Long?) -> Unit,
    onSeekWhenDisabled: () -> Unit,
    onClick: () -> Unit,
    pendingPosition: Long? = null,
    playbackState: PlaybackState = PlaybackState.PLAYING
) {
    val unplayedColor = colorResource(R.color.timeline_unplayed)
    val playedColor = colorResource(R.color.timeline_played)
    val adColor = colorResource(R.color.timeline_ad)

    // Measured pixel width from onSizeChanged; it stays 0 until first layout, and the drag handler
    // returns early while it is 0, which keeps the position mapping from dividing by zero.
    var width by remember {
        mutableIntStateOf(0)
    }
    // Pointer x in pixels, set when a drag starts and advanced by every delta; null means the drag
    // was not accepted, so deltas and the drag stop are ignored.
    var dragStart by remember { mutableStateOf<Float?>(null) }
    // Keyed on pendingPosition, so the local scrub preview resets to null whenever the player's
    // pending seek position changes.
    var pendingScrubPosition by remember(pendingPosition) { mutableStateOf<Long?>(null) }
    // Recreated as false each time pendingScrubPosition changes; onSeek sets it true and a new
    // non-null scrub position sets it false.
    var hasNewPendingPosition = remember(pendingScrubPosition) { mutableStateOf(false) }
    var scrubbingPosition by remember { mutableStateOf<Long?>(null) }
    // True while buffering; PLAYING clears it and any other state leaves the previous value in
    // place.
    var lastMove = remember { mutableStateOf(false) }

    // Key and drag input is ignored while buffering
    LaunchedEffect(playbackState) {
        when (playbackState) {
            PlaybackState.PLAYING -> lastMove.value = false
            PlaybackState.BUFFERING -> lastMove.value = true
            else -> {}
        }
    }

    // Runs during composition: once a seek has been issued, adopt the player's pending seek
    // position and drop the local scrub preview.
    if (hasNewPendingPosition.value && scrubbingPosition != pendingPosition) {
        scrubbingPosition = pendingPosition
        pendingScrubPosition = null
        hasNewPendingPosition.value = false
    }

    // When seeking is locked the commit goes to onSeekWhenDisabled instead of doSeek.
    fun onSeek(pos: Long) {
        if (seekLocked) {
            onSeekWhenDisabled()
        } else {
            hasNewPendingPosition.value = true
            doSeek(pos)
        }
    }

    // Null marks the end of a scrub and is forwarded unchanged; a real position clears the
    // seek-issued flag.
    fun onScrubbing(pos: Long?) {
        if (pos != null) {
            hasNewPendingPosition.value = false
        }
        doScrubbing(pos)
    }

    val interactionSource = remember { MutableInteractionSource() }
    val isFocused = interactionSource.collectIsFocusedAsState().value
    // The thumb is drawn when enabled is false, or otherwise only while the bar has input focus.
    val isSeekEnabled = !enabled || isFocused

    // Starts from the pending preview when one exists, so repeated presses accumulate. With a
    // duration of 3_600_000 the step is 20_000, and 10_000 moved backward clamps to 0; durations
    // under 180 give a step of 0 through integer division.
    fun doScrub(backward: Boolean) {
        if (seekLocked) {
            onSeekWhenDisabled()
        } else {
            (pendingScrubPosition ?: position)?.let { pos ->
                duration?.let { dur ->
                    // Each step moves 1/180 of the duration
                    val step = dur / 180
                    val newPos = (pos + if (backward) -step else step).coerceIn(0, dur)
                    pendingScrubPosition = newPos
                    onScrubbing(newPos)
                }
            }
        }
    }

    val draggableState = rememberDraggableState {
        if (seekLocked) return@rememberDraggableState
        if (lastMove.value) return@rememberDraggableState

        // Deltas accumulate onto the start x, so the bar tracks the absolute pointer position
        // rather than a relative offset.
        val start = dragStart ?: return@rememberDraggableState
        val newDragStart = start + it
        dragStart = newDragStart
        if (width == 0) return@rememberDraggableState

        duration?.let { dur ->
            val newPos = (newDragStart.coerceIn(0f, width.toFloat()) / width * dur).roundToLong()
            pendingScrubPosition = newPos
            onScrubbing(newPos)
        }
    }

    Canvas(
        modifier
            .height(thumbSize)
            .onSizeChanged {
                width = it.width
            }
            .focusable(true, interactionSource)
            .onPreviewKeyEvent {
                val keyCode = Key(it.nativeKeyEvent.keyCode)

                if (it.type == KeyEventType.KeyDown) {
                    if (lastMove.value) return@onPreviewKeyEvent false

                    // Right and up step forward, left and down step back; a held key sends
                    // repeated KeyDown events, each stepping once more.
                    when (keyCode) {
                        Key.DirectionRight -> {
                            doScrub(false)
                        }
                        Key.DirectionLeft -> {
                            doScrub(true)
                        }
                        Key.DirectionUp -> {
                            doScrub(false)
                        }
                        Key.DirectionDown -> {
                            doScrub(true)
                        }
                        else -> return@onPreviewKeyEvent false
                    }
                } else {
                    // On key up while buffering, the event is still handled if a preview is
                    // pending, so that preview is committed rather than left hanging.
                    if (lastMove.value && pendingScrubPosition == null) return@onPreviewKeyEvent false

                    when (keyCode) {
                        Key.DirectionRight,
                        Key.DirectionLeft,
                        Key.DirectionUp,
                        Key.DirectionDown -> {
                            // Commit first, then report null so the caller ends scrubbing after
                            // the seek is issued.
                            pendingScrubPosition?.let { onSeek(it) }
                            onScrubbing(null)
                        }
                        else -> return@onPreviewKeyEvent false
                    }
                }

                // Handled arrow keys are consumed so they do not also move focus.
                return@onPreviewKeyEvent true
            }
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                onClick = onClick
            )
            .draggable(
                state = draggableState,
                orientation = Orientation.Horizontal,
                startDragImmediately = true,
                onDragStarted = {
                    dragStart = null
                    if (seekLocked) {
                        onSeekWhenDisabled()
                    } else {
                        if (!lastMove.value) {
                            // The touch x is recorded only when not buffering; otherwise dragStart
                            // stays null and the whole drag is ignored.
                            dragStart = it.x
                            Timber.d("Drag start: $dragStart")
                        }
                    }
                },
                onDragStopped = {
                    if (seekLocked) return@draggable
                    if (dragStart != null) {
                        Timber.d("Drag end: $pendingScrubPosition")
                        // Commits the dragged preview, then ends scrubbing, mirroring the key-up
                        // path.
                        pendingScrubPosition?.takeIf { !seekLocked }?.let {
                            onSeek(it)
                        }
                        onScrubbing(null)
                    }
                }
            )
    ) {
        // The thumb follows the scrub preview while the played and unplayed bars keep following
        // the real position.
        val thumbPosition = pendingScrubPosition ?: position

        if (thumbPosition == null || position == null || duration == null) {
            // With any value missing, the whole track is drawn unplayed using a placeholder span
            // of 0 to 1 out of 1.
            drawBar(0, 1, 1, unplayedColor)
            return@Canvas
        }

        // Converts tickWidth into milliseconds for ad breaks without a duration: an 8 px tick on a
        // 1000 px bar with duration 3_600_000 gives 28_800.
        val tickDuration = (tickWidth.toPx() / size.width * duration).roundToLong()

        drawBar(0, position, duration, playedColor)
        drawBar(position, duration - position, duration, unplayedColor)
        // Ad segments are drawn after the played and unplayed bars, so they sit on top of them.
        upcomingAdBreaks.forEach {
            drawBar(it.position, it.duration ?: tickDuration, duration, adColor)
        }

        if (isSeekEnabled) {
            // drawCircle's default radius is half the smaller canvas dimension, and the canvas
            // height is thumbSize.
            drawCircle(
                Color.White,
                center = Offset(timeToX(thumbPosition, duration), center.y)
            )
        }
    }
}

@Composable
fun PlayerSeekBar(
    isCompact: Boolean,
    player: Player,
    onSeek: (Long?) -> Unit,
    onSeekWhenDisabled: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val upcomingAdBreaks = player.upcomingAdBreaks
        .collectAsStateWithLifecycle()
    val duration = player.duration
        .collectAsStateWithLifecycle()
    val isLive = player.isLive
        .collectAsStateWithLifecycle()
        .value
    // For live streams the position is pinned to the duration, so the bar shows as fully played.
    val position = if (isLive) {
        duration.value
    } else {
        player.currentPosition
            .collectAsStateWithLifecycle()
            .value
    }
    val isPlayingAd = player.isPlayingAd().value
    // Only the latest event is used, and only when it is a SEEK; any other event yields null.
    val pendingSeek = player.events
        .collectAsStateWithLifecycle(null)
        .value as? PlaybackAction.SEEK
    val isSeekable = player.canSeek
        .collectAsStateWithLifecycle()
        .value
    val playbackState = player.playbackState.collectAsStateWithLifecycle()

    // Nothing is rendered while an ad is playing.
    if (!isPlayingAd) {
        SeekBar(
            enabled = isCompact,
            position = if (isSeekable) position else duration.value,
            duration = duration.value,
            upcomingAdBreaks = upcomingAdBreaks.value,
            modifier = modifier,
            seekLocked = !isSeekable,
            doSeek = {
                if (isSeekable) {
                    // Playback resumes after every committed seek, even if it was paused.
                    player.seek(it)
                    player.play()
                }
            },
            doScrubbing = {
                onSeek(it)
            },
            onSeekWhenDisabled = onSeekWhenDisabled,
            pendingPosition = pendingSeek?.positionMs,
            onClick = {
                if (player.isPaused.value == true) {
                    player.play()
                } else {
                    // Also reached when isPaused holds null.
                    player.pause()
                }
            },
            playbackState = playbackState.value
        )
    }
}

internal fun DrawScope.timeToX(position: Long, duration: Long): Float {
    // Maps time into [thumb/2, width − thumb/2]: width 1000 px, thumb 40 px and half the duration
    // give 960 × 0.5 + 20 = 500.
    return ((size.width - thumbSize.toPx()) * (position / duration.toFloat())) + (thumbSize.toPx() / 2)
}

internal fun DrawScope.drawBar(start: Long, length: Long, totalDuration: Long, color: Color) {
    val startPos = timeToX(start, totalDuration)
    // The width is the end pixel minus the start pixel, so it uses the same inset mapping as the
    // thumb.
    val width = timeToX(start + length, totalDuration) - startPos

    drawRect(
        color = color,
        topLeft = Offset(startPos, (size.height - barHeight.toPx()) / 2),
        size = Size(width, barHeight.toPx())
    )
}

@Preview
@Composable
private fun PreviewSeekBar(
) {
    // Compact preview: enabled is false, so the thumb is always drawn, and the ad breaks with null
    // durations appear as tick-width marks.
    SeekBar(
        enabled = false,
        position = 34,
        duration = 70,
        upcomingAdBreaks = listOf(UpcomingAdBreak(0, null), UpcomingAdBreak(20, null), UpcomingAdBreak(40, null)),
        modifier = Modifier.fillMaxWidth(),
        doSeek = {},
        doScrubbing = {},
        onSeekWhenDisabled = {},
        onClick = {},
        playbackState = createUiTestPlayer().playbackState.collectAsStateWithLifecycle().value
    )
}

@Preview
@Composable
private fun PreviewTvSeekBar(
) {
    // TV preview: enabled is true, so the thumb appears only while the bar is focused.
    SeekBar(
        enabled = true,
        position = 34,
        duration = 70,
        upcomingAdBreaks = listOf(UpcomingAdBreak(0, null), UpcomingAdBreak(20, null), UpcomingAdBreak(40, null)),
        modifier = Modifier.fillMaxWidth(),
        doSeek = {},
        doScrubbing = {},
        onSeekWhenDisabled = {},
        onClick = {},
        playbackState = createUiTestPlayer().playbackState.collectAsStateWithLifecycle().value
    )
}
