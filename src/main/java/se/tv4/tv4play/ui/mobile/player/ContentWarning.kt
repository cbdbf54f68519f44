/*
 * Shows a timed content-warning banner over the video player when a parental rating carries
 * warning data in its finland field. ContentWarningOverlay decides when the banner may appear: it
 * is hidden while player controls are visible and stays gone once it has timed out.
 * AutoHideContentWarning fades the banner in, waits for a timer, fades it out and then reports the
 * end through onTimeout. ContentWarningView embeds the view-based ParentalRatingView to draw the
 * rating itself. Each of the three composables returns early through hasContentWarning, so nothing
 * is drawn without warning data.
 */
package se.tv4.tv4play.ui.mobile.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.delay
import se.tv4.nordicplayer.ui.isPortrait
import se.tv4.nordicplayer.ui.createTypography
import se.tv4.tv4play.domain.model.content.parental.ParentalRating
import se.tv4.tv4play.ui.common.widgets.parentalrating.ParentalRatingView
import se.tv4.tv4play.ui.common.widgets.parentalrating.applyAgeRule

@Composable
fun BoxScope.ContentWarningOverlay(
    parentalRating: ParentalRating,
    controlsVisible: State<Boolean>,
    fontFamily: FontFamily,
    modifier: Modifier = Modifier,
) {
    if (!parentalRating.hasContentWarning()) return
    // Once onTimeout clears this flag, the banner does not come back when the controls hide again.
    // The flag is not keyed on parentalRating, so a new rating in the same composition does not
    // reset it.
    var showWarning by remember { mutableStateOf(true) }

    // While the controls are showing, this branch leaves composition, which drops
    // AutoHideContentWarning's remembered transition state and timer. When the controls hide again
    // before the timeout, the banner restarts with a fresh fade-in and the full delay.
    if (showWarning && !controlsVisible.value) {
        MaterialTheme (
            colorScheme = darkColorScheme(),
            typography = createTypography(fontFamily)
        ) {
            // The padding depends on orientation: portrait gives 16 dp horizontal and 52 dp
            // vertical, while landscape gives 52 dp horizontal and 8 dp vertical.
            AutoHideContentWarning(
                parentalRating,
                modifier
                    .align(Alignment.TopStart)
                    .padding(
                        horizontal = if (isPortrait()) { 16.dp } else { 52.dp },
                        vertical = if (!isPortrait()) { 8.dp } else { 52.dp }
                    ),
                onTimeout = { showWarning = false }
            )
        }
    }
}

@Composable
fun AutoHideContentWarning(
    parentalRating: ParentalRating,
    modifier: Modifier = Modifier,
    onTimeout: () -> Unit = {},
    timeoutMillis: Long? = 5000,
    fadeOutDurationMillis: Int = 500,
) {
    if (!parentalRating.hasContentWarning()) return

    // Starting from false with a target of true makes AnimatedVisibility play the enter fade on
    // first display. Keying on parentalRating rebuilds this state for a new rating.
    val transitionState = remember(parentalRating) {
        MutableTransitionState(false).apply { targetState = true }
    }

    // A null timeout keeps the banner visible until the caller removes it. Otherwise, any change
    // to a key restarts the delay, and setting the target to false starts the exit fade, which
    // lasts 500 ms by default.
    if (timeoutMillis != null) {
        LaunchedEffect(parentalRating, timeoutMillis, fadeOutDurationMillis) {
            delay(timeoutMillis)
            transitionState.targetState = false
        }
    }

    // Notify once the fade-out has fully finished
    if (!transitionState.currentState && transitionState.isIdle) {
        // On the first frame currentState is false but isIdle is not, because the state is heading
        // toward true, so the enter phase does not trigger this. Keying on parentalRating runs
        // onTimeout once per rating even if later recompositions still meet the condition.
        LaunchedEffect(parentalRating) {
            onTimeout()
        }
    }

    AnimatedVisibility(
        visibleState = transitionState,
        modifier = modifier.wrapContentSize(),
        enter = fadeIn(
            animationSpec = tween(durationMillis = 100),
            initialAlpha = 0f, // Start from transparent,
        ),
        exit = fadeOut(animationSpec = tween(durationMillis = fadeOutDurationMillis)),
    ) {

        // IntrinsicSize.Min limits the row to its content's height, so the divider spans the text
        // column instead of stretching further.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .withDimmedBackground()
                .padding(vertical = 8.dp)
                .padding(end = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            VerticalDivider(
                modifier = Modifier.padding(end = 8.dp),
                thickness = 2.dp,
                color = colorResource(fi.welnevik.R.color.red_light)
            )
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(fi.welnevik.R.string.player__content_warning__title),
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White,
                    style = MaterialTheme.typography.labelLarge,
                )
                ContentWarningView(
                    parentalRating = parentalRating,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp),
                )
            }
        }
    }
}

@Composable
fun ContentWarningView(
    parentalRating: ParentalRating,
    modifier: Modifier = Modifier,
) {
    if (!parentalRating.hasContentWarning()) return

    // The factory runs once. Update reapplies the age rule each time parentalRating changes.
    AndroidView(
        modifier = modifier,
        factory = { ParentalRatingView(it) },
        update = { view -> view.applyAgeRule(parentalRating) }
    )
}

/**
 * For example, a finland value with a null code and an empty reasons list gives false, while a
 * null code with one reason gives true.
 */
fun ParentalRating.hasContentWarning(): Boolean {
    val contentWarning = finland ?: return false
    // There is no warning when finland is null, or when it has a null code and null or empty
    // reasons.
    return contentWarning.code != null || contentWarning.reasons.isNullOrEmpty().not()
}
