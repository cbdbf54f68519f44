/*
 * Renders the playback time bar. TimeBar collects the player's buffering, position, duration, ad
 * and live state, derives a scrub-aware position and a visibility flag, and passes them to a
 * portrait or landscape layout chosen by isPortrait(). Both layouts wrap PlayerSeekBar, which
 * reports scrub positions through onSeek into TimeBar's scrubbingTo state, so the shown time
 * follows the thumb while dragging. The layout functions collect no flows themselves; they only
 * arrange the Text labels, the seek bar and LiveIndicator.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.util.formatTime

/**
 * Single-row layout. With showControls false, the position sits left of the seek bar and the
 * remaining time sits right of it. With showControls true, both are dropped, and the position
 * moves right of the seek bar, followed by LiveIndicator.
 */
@Composable
fun LandscapeTimeBar(
    player: Player,
    isCompact: Boolean,
    showControls: Boolean,
    isLive: Boolean,
    position: Long?,
    duration: Long?,
    hasDuration: Boolean,
    onSeek: (Long?) -> Unit,
    onSeekWhenDisabled: () -> Unit,
    modifier: Modifier = Modifier,
    timeModifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(horizontal = if (isCompact) 0.dp else 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null position or a false hasDuration hides this label outright.
        if (position != null && hasDuration && !showControls) {
            Text(
                modifier = Modifier
                    .widthIn(min = 50.dp)
                    .padding(start = if (isCompact) 16.dp else 0.dp),
                text = formatTime(position),
                style = MaterialTheme.typography.labelMedium
            )
        }

        // weight(1f) gives the seek bar all the width left over after the labels with fixed
        // minimum widths. The 8.dp padding is added after whatever timeModifier already carries.
        PlayerSeekBar(
            modifier = timeModifier
                .weight(1f, fill = true)
                .padding(horizontal = 8.dp),
            isCompact = isCompact,
            player = player,
            onSeek = onSeek,
            onSeekWhenDisabled = onSeekWhenDisabled
        )

        if (position != null && duration != null && hasDuration && !showControls) {
            // Remaining time: duration 60000 and position 15000 give 45000, which is rendered with
            // a leading minus sign.
            val diff = duration - position
            Text(
                modifier = Modifier.widthIn(min = 50.dp),
                text = "-${formatTime(diff)}",
                textAlign = TextAlign.End,
                style = MaterialTheme.typography.labelMedium
            )
        }

        if (showControls) {
            if (position != null && hasDuration) {
                Text(
                    modifier = Modifier.widthIn(min = 50.dp),
                    text = formatTime(position),
                    style = MaterialTheme.typography.labelMedium
                )
            }
            // The indicator is placed whenever showControls is true, whether or not isLive is set.
            LiveIndicator(isActive = isLive)
        }
    }
}

/**
 * Two-row layout: the seek bar with an optional LiveIndicator on top, and the time labels
 * underneath.
 */
@Composable
fun PortraitTimeBar(
    player: Player,
    isCompact: Boolean,
    showControls: Boolean,
    isLive: Boolean,
    position: Long?,
    duration: Long?,
    hasDuration: Boolean,
    onSeek: (Long?) -> Unit,
    onSeekWhenDisabled: () -> Unit,
    modifier: Modifier = Modifier,
    timeModifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Width of the live indicator, mirrored by a spacer under it so the time text lines up
        var widthState by remember(showControls) {
            // Keyed on showControls, so the stored width resets to 0 whenever that flag toggles,
            // until the indicator reports its size again.
            mutableIntStateOf(0)
        }

        Row(
            modifier = Modifier,
            verticalAlignment = Alignment.CenterVertically
        ) {

            PlayerSeekBar(
                modifier = timeModifier
                    .weight(1f, fill = true),
                isCompact = isCompact,
                player = player,
                onSeek = onSeek,
                onSeekWhenDisabled = onSeekWhenDisabled
            )

            if (showControls) {
                LiveIndicator(
                    modifier = Modifier.onGloballyPositioned {
                        // The size arrives in pixels and is converted to dp at the spacer below.
                        // Writing it here, after layout, causes another recomposition that widens
                        // the spacer.
                        widthState = it.size.width
                    },
                    isActive = isLive,
                )
            }
        }

        // Alpha 0 hides the labels but keeps their layout space, so the bar's height stays the
        // same while the position or duration is still null. With showControls true, the row is
        // End-arranged; otherwise the labels are spread to both edges.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .wrapContentHeight()
                .padding(horizontal = 8.dp)
                .alpha(if (position != null && duration != null && hasDuration) 1f else 0f),
            horizontalArrangement = if (showControls) Arrangement.End else Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {

            // A single space stands in when the position is null, so the Text still takes one line
            // of height.
            Text(
                text = position?.let { formatTime(it) } ?: " ",
                style = MaterialTheme.typography.labelMedium
            )

            // The duration > position check hides the remaining label at or past the end; for
            // example, position 60000 with duration 60000 shows nothing.
            if (position != null && duration != null && duration > position && !showControls) {
                val diff = duration - position
                Text(
                    text = "-${formatTime(diff)}",
                    style = MaterialTheme.typography.labelMedium
                )
            }

            if (showControls) {
                // In the End-arranged row, this spacer pushes the position label left by exactly
                // the indicator's width, so it lines up under the seek bar's end.
                Spacer(modifier = Modifier.width(with(LocalDensity.current) { widthState.toDp() }))
            }
        }

    }

}


/**
 * Collects the player state and picks the layout. Each flow emission recomposes this function and
 * re-derives the values below.
 */
@Composable
fun TimeBar(
    player: Player,
    isCompact: Boolean,
    modifier: Modifier = Modifier,
    onSeekWhenDisabled: () -> Unit,
    timeModifier: Modifier = Modifier,
) {
    val isPortrait = isPortrait()

    val isBuffering by player.buffering.collectAsStateWithLifecycle()
    val position by player.currentPosition.collectAsStateWithLifecycle()
    val duration by player.duration.collectAsStateWithLifecycle()
    val isPlayingAd by player.isPlayingAd()
    val isLive by player.isLive.collectAsStateWithLifecycle()
    val isLiveOrEvent by player.isLiveAsset.collectAsStateWithLifecycle()

    // Non-null while the seek bar is being scrubbed; it is set only through onScrubbing.
    var scrubbingTo: Long? by remember {
        mutableStateOf(null)
    }
    // Remembered so the same lambda instance reaches the seek bar on every recomposition.
    val onScrubbing = remember {
        { pos: Long? ->
            scrubbingTo = pos
        }
    }

    // Example: buffering true, no ad playing, and a live stream not being scrubbed give false;
    // once scrubbingTo is set, it turns true.
    val showControls = isBuffering && !isPlayingAd && (!isLive || scrubbingTo != null)

    // The scrub target takes precedence over the reported playback position, so the labels follow
    // the thumb. A null from onSeek falls back to the player's position.
    val actualPosition = scrubbingTo ?: position

    if (isPortrait) {
        // The layout's showControls parameter receives isLive, and its hasDuration parameter
        // receives the flag computed above. Its isLive parameter comes from isLiveAsset. The
        // landscape call below is wired the same way.
        PortraitTimeBar(
            modifier = modifier,
            player = player,
            isCompact = isCompact,
            showControls = isLive,
            isLive = isLiveOrEvent,
            position = actualPosition,
            duration = duration,
            hasDuration = showControls,
            onSeek = onScrubbing,
            onSeekWhenDisabled = onSeekWhenDisabled,
            timeModifier = timeModifier
        )
    } else {
        LandscapeTimeBar(
            modifier = modifier,
            player = player,
            isCompact = isCompact,
            showControls = isLive,
            isLive = isLiveOrEvent,
            position = actualPosition,
            duration = duration,
            hasDuration = showControls,
            onSeek = onScrubbing,
            onSeekWhenDisabled = onSeekWhenDisabled,
            timeModifier = timeModifier
        )
    }
}
