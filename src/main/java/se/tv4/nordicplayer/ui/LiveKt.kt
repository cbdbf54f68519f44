package se.tv4.nordicplayer.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.text.font.FontFamily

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
        typography = createTypography(FontFamily.b),
        content = previewSeekToLiveContent
    )
}

@Composable
fun PreviewSeekToLiveButtonDisabled() {
    MaterialTheme(
        typography = createTypography(FontFamily.b),
        content = previewSeekToLiveDisabledContent
    )
}

@Composable
fun PreviewSeekToStartButton() {
    MaterialTheme(
        typography = createTypography(FontFamily.b),
        content = previewSeekToStartContent
    )
}
