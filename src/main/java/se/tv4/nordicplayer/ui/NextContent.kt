/*
 * Draws the overlay that offers the next episode: a gradient panel with a label, the title, an
 * optional description and a row of buttons, plus an optional close button tied to the system back
 * gesture. NextEpisodeDisplay measures its own height to derive a video surface width from the
 * aspect ratio, and in landscape caps the text column at that width. It then places
 * NextEpisodeButtons inside that column, or beside it for TV. NextEpisodeButtons runs a linear
 * countdown from initialProgress to 1, paints it as a clipped rounded rect over the play button,
 * and calls playNextEpisode when the countdown finishes.
 */
package se.tv4.nordicplayer.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.tooling.preview.Preview
import fi.welnevik.R
import kotlin.math.roundToInt

/** Grows the element slightly while it holds the focus. */
private fun Modifier.focusAnimation(): Modifier = composed {
    // composed gives each element that uses this modifier its own remembered focus flag.
    var focused by remember { mutableStateOf(false) }
    val scale by animateFloatAsState(targetValue = if (focused) 1.05f else 1f, label = "focus")
    // hasFocus is also true while a child holds focus, so the element stays enlarged then; the
    // scale animates back to 1 when focus leaves.
    onFocusChanged { focused = it.hasFocus }.scale(scale)
}

/**
 * secondsLeft is passed straight to the tween as durationMillis, so the default 15000 gives a 15
 * second countdown; null turns the countdown and auto-play off.
 */
@Composable
fun NextEpisodeButtons(
    playNextEpisode: () -> Unit,
    secondsLeft: Int? = 15000,
    onCancel: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    horizontalArrangement: Arrangement.Horizontal = Arrangement.Start,
    showCancel: Boolean = false,
    initialProgress: Float = 0f
) {
    val (cancelButtonFocusRequester, nextFocusRequester) = remember { FocusRequester.createRefs() }

    // The cancel slot is null whenever onCancel is null, matching the cancel button that is not
    // drawn; the list is rebuilt on every composition.
    val focusList = FocusItemList(
        arrayOf(
            cancelButtonFocusRequester.takeIf { onCancel != null },
            nextFocusRequester,
        )
    )

    // Keyed on initialProgress, so a new value replaces the Animatable and the bar restarts from
    // that fraction.
    val progress = remember(initialProgress) {
        Animatable(initialProgress)
    }

    if (secondsLeft != null) {
        // A new secondsLeft cancels the running animation and starts another from the current
        // value. The tween duration is fixed whatever the distance, so starting at 0.7 with 15000
        // covers the remaining 0.3 in 15 seconds.
        LaunchedEffect(secondsLeft) {
            progress.animateTo(
                targetValue = 1f,
                animationSpec = tween(
                    durationMillis = secondsLeft,
                    easing = LinearEasing
                )
            )
            // Reached only when animateTo completes; leaving composition or changing the key
            // cancels the effect, and playNextEpisode is then not called.
            playNextEpisode()
        }
    }

    // The intrinsic max height makes both buttons as tall as the tallest one.
    Row(
        modifier = modifier.height(IntrinsicSize.Max),
        horizontalArrangement = horizontalArrangement,
    ) {
        if (onCancel != null) {
            FocusableFilledTextButton(
                onClick = onCancel,
                modifier = Modifier
                    .padding(end = 8.dp)
                    .focusRequester(cancelButtonFocusRequester)
                    .focusProperties {
                        focusList.setFocusLinks(this, cancelButtonFocusRequester)
                    },
                content = {
                }
            )
        }

        // Read here because colorResource is composable and cannot be called inside the draw
        // lambda.
        val progressColor = colorResource(R.color.push_next_btn_progress_color)

        Box(
            modifier = Modifier
                .width(IntrinsicSize.Max)
                .height(IntrinsicSize.Max),
        ) {
            FocusableFilledTextButton(
                onClick = playNextEpisode,
                modifier = Modifier
                    .focusAnimation()
                    .focusRequester(nextFocusRequester)
                    .focusProperties {
                        focusList.setFocusLinks(this, nextFocusRequester)
                    }
                    .drawWithContent {
                        // The content is drawn first so the progress fill lies on top of the
                        // button.
                        drawContent()
                        // Reading the animated value in the draw phase redraws each frame without
                        // recomposing.
                        val progressWidth = progress.value

                        if (progressWidth > 0) {
                            // Only the left fraction is shown: a 200 px wide button at 0.7
                            // progress shows the fill up to 140 px.
                            clipRect(
                                right = size.width * progressWidth,
                                left = 0F,
                                bottom = size.height,
                                top = 0F
                            ) {
                                // The outer cornerRadius Dp is converted to pixels; the local
                                // below shadows it. The rect spans the whole button, so the clip
                                // hides its right corners until progress nears 1.
                                val radiusPx = cornerRadius.toPx()
                                val cornerRadius = CornerRadius(radiusPx, radiusPx)
                                drawRoundRect(
                                    color = progressColor,
                                    cornerRadius = cornerRadius,
                                )
                            }
                        }
                    },
                content = {
                }
            )
        }
    }

    if (showCancel) {
        // SideEffect runs after every successful composition, so focus is requested again on each
        // recomposition while showCancel is true.
        SideEffect {
            nextFocusRequester.requestFocus()
        }
    }
}

@Composable
fun NextEpisodeDisplay(
    type: UiType = UiType.DEFAULT,
    title: String,
    description: String,
    playNextEpisode: () -> Unit,
    secondsLeft: Int? = 15000,
    onCancel: (() -> Unit)? = null,
    onClose: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    fontFamily: FontFamily = FontFamily.Default,
    aspectRatio: Float = 16f / 9f,
) {
    // Anything that isPortrait() does not report as portrait counts as landscape.
    val landscape = isPortrait().not()
    val padding = if (type == UiType.TV) 80.dp else 24.dp
    // Landscape uses a fixed 120 dp horizontal inset; vertical padding stays 80 dp on TV or 24 dp
    // otherwise.
    val paddingHorizontal = if (landscape) 120.dp else padding

    MaterialTheme(
        colorScheme = darkColorScheme(),
        typography = createTypography(fontFamily)
    ) {
        // Stays null until the first size change, so the first landscape frame falls back to full
        // width.
        var videoSurfaceWidth by remember {
            mutableStateOf<Int?>(null)
        }

        Column(
            modifier = modifier
                .fillMaxSize()
                .onSizeChanged {
                    // Width of the video surface derived from the available height
                    videoSurfaceWidth = (aspectRatio * it.height).roundToInt()
                },
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            if (onClose != null) {
                // The back handler is registered only while a close callback exists, so back then
                // closes the player.
                BackHandler {
                    onClose()
                }
                ClosePlayerButton(
                    closePlayer = onClose,
                    modifier = Modifier
                        .align(
                            alignment = Alignment.End,
                        )
                        .padding(horizontal = 8.dp, vertical = 12.dp)
                )
            } else {
                // Without a close button, this weighted spacer pushes the panel to the bottom.
                Spacer(modifier = Modifier.weight(1f))
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        brush = Brush.horizontalGradient(
                            colorStops = arrayOf(
                                0f to colorResource(R.color.oneui_gradient_end_color),
                                1f to colorResource(R.color.oneui_gradient_start_color)
                            ),
                        ),
                    )
                    .padding(
                        horizontal = paddingHorizontal,
                        vertical = padding,
                    ),
                horizontalArrangement = Arrangement.Start,
            ) {
                // Portrait ignores the measured width entirely.
                val surfaceWidth = if (landscape) {
                    val density = LocalDensity.current
                    // Pixels become dp through the current density: 1920 px at density 3 is 640
                    // dp.
                    videoSurfaceWidth?.let { with(density) { it.toDp() } }
                } else null

                // TV wins first and shares the row with the buttons; otherwise a measured
                // landscape width caps the column at between 120 dp and that width; otherwise it
                // fills the row.
                val widthModifier = when {
                    type == UiType.TV -> Modifier.weight(1f, fill = true)
                    surfaceWidth != null -> Modifier.widthIn(min = 120.dp, max = surfaceWidth)
                    else -> Modifier.fillMaxWidth()
                }

                Column(
                    modifier = widthModifier,
                ) {
                    Text(
                        text = stringResource(R.string.continue_watching__labels__next_episode),
                        style = MaterialTheme.typography.labelMedium,
                    )
                    Text(
                        text = title,
                        modifier = Modifier.padding(top = 4.dp),
                        style = MaterialTheme.typography.titleMedium,
                    )

                    // On TV the description is hidden and the buttons move out of the column to
                    // the end of the row.
                    if (type != UiType.TV) {
                        Text(
                            text = description,
                            modifier = Modifier.padding(top = 4.dp),
                            style = MaterialTheme.typography.bodyMedium,
                        )

                        NextEpisodeButtons(
                            playNextEpisode = playNextEpisode,
                            secondsLeft = secondsLeft,
                            onCancel = onCancel,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 32.dp),
                            horizontalArrangement = if (landscape) Arrangement.End else Arrangement.Start,
                        )
                    }
                }

                if (type == UiType.TV) {
                    // showCancel makes the play button request focus on TV.
                    NextEpisodeButtons(
                        playNextEpisode = playNextEpisode,
                        secondsLeft = secondsLeft,
                        onCancel = onCancel,
                        showCancel = true,
                    )
                }
            }
        }
    }
}

/**
 * No secondsLeft is passed, so the 15000 ms default countdown runs and calls the empty
 * playNextEpisode.
 */
@Composable
fun PreviewNextEpisodeDisplay(type: UiType) {
    NextEpisodeDisplay(
        type = type,
        title = "Jakso 3 - Olisit vierelläni",
        description = "Kausi 10, 3/3. Häämatkat alkavat upeissa puitteissa. Yhden pariskunnan hyvin alkanut romanssi ajautuu vaikeuksiin.",
        playNextEpisode = { },
        onCancel = { },
    )
}

@Preview
@Composable
private fun PreviewNextEpisodeDisplayMobile() {
    PreviewNextEpisodeDisplay(UiType.DEFAULT)
}

@Preview
@Composable
private fun PreviewNextEpisodeDisplayMobileLandscape() {
    PreviewNextEpisodeDisplay(UiType.DEFAULT)
}

@Preview
@Composable
private fun PreviewNextEpisodeDisplayTv() {
    PreviewNextEpisodeDisplay(UiType.TV)
}

@Preview
@Composable
private fun PreviewTvButtons() {
    // With no onCancel only the play button is drawn, and its fill starts at 0.7.
    NextEpisodeButtons(
        playNextEpisode = { },
        showCancel = true,
        initialProgress = 0.7f
    )
}
