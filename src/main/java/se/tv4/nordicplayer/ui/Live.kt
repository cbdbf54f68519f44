/*
 * Provides the player's seek-to-live and play-from-beginning text buttons and three previews that
 * render them. Both buttons are built on FocusableTextButton, with labels taken from string
 * resources. The labels and the preview bodies are kept as private composable lambda values, so
 * each button and each preview simply passes one of them along as its content.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import fi.welnevik.R

@Composable
fun SeekToLiveButton(
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Disabled shows at half opacity; enabled is also passed on, since alpha alone only changes
    // the look.
    FocusableTextButton(
        onClick,
        modifier.alpha(if (enabled) 1f else 0.5f),
        enabled,
        content = seekToLiveContent
    )
}

/**
 * Passes no enabled argument and applies no alpha, so unlike SeekToLiveButton it has no dimmed
 * state of its own.
 */
@Composable
fun SeekToStartButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    FocusableTextButton(
        onClick,
        modifier,
        content = seekToStartContent
    )
}

@Composable
fun PreviewSeekToLiveButton() {
    // The three previews share this MaterialTheme and createTypography setup and differ only in
    // content.
    MaterialTheme(
        typography = createTypography(FontFamily.Default),
        content = previewSeekToLiveContent
    )
}

@Composable
fun PreviewSeekToLiveButtonDisabled() {
    MaterialTheme(
        typography = createTypography(FontFamily.Default),
        content = previewSeekToLiveDisabledContent
    )
}

@Composable
fun PreviewSeekToStartButton() {
    MaterialTheme(
        typography = createTypography(FontFamily.Default),
        content = previewSeekToStartContent
    )
}

// The buttons' labels and the previews' contents.
private val seekToLiveContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.labels__live))
}

/**
 * Has the same RowScope receiver type as seekToLiveContent, which is the shape of the content slot
 * that FocusableTextButton takes.
 */
private val seekToStartContent: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.general__play_from_beginning))
}

/**
 * Renders the live button enabled, so this preview shows it at full opacity (alpha 1).
 */
private val previewSeekToLiveContent: @Composable () -> Unit = {
    SeekToLiveButton(enabled = true, onClick = {})
}

/**
 * Renders the live button with enabled false, so this preview shows its half-opacity state.
 */
private val previewSeekToLiveDisabledContent: @Composable () -> Unit = {
    SeekToLiveButton(enabled = false, onClick = {})
}

private val previewSeekToStartContent: @Composable () -> Unit = {
    SeekToStartButton(onClick = {})
}
