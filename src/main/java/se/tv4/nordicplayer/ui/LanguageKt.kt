package se.tv4.nordicplayer.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fi.welnevik.R
import se.tv4.nordicplayer.state.SubtitleSize

/**
 * Renders one size option; index must be this item's position in focusRequesters so left and right
 * reach its neighbours. At index 0, left goes to fallbackRequester.
 */
@Composable
private fun trackSizeItem(
    onSelect: (SubtitleSize) -> Unit,
    size: SubtitleSize,
    onFocus: (SubtitleSize) -> Unit,
    requester: FocusRequester,
    focusRequesters: List<FocusRequester>,
    index: Int,
    fallbackRequester: FocusRequester
) {
    // Keyed on onSelect and size so the click lambda is rebuilt only when either changes, not on
    // every recomposition.
    val onClick = remember(onSelect, size) { { onSelect(size) } }
    val modifier = Modifier
        .fillMaxWidth()
    // Reports only gaining focus; losing focus does not call onFocus.
    val onFocusHandler = remember(onFocus, size) {
        { state: FocusState -> if (state.isFocused) onFocus(size) }
    }
    FocusableTextButton(
        onClick,
        modifier
            .onFocusChanged(onFocusHandler)
            .focusRequester(requester)
            .focusProperties(
                trackSizeFocusProperties(focusRequesters, index, fallbackRequester)
            ),
        content = sizePreviewLabel(size)
    )
}

// Horizontal navigation moves between neighbouring items; vertical navigation is left to the default.
private fun trackSizeFocusProperties(
    focusRequesters: List<FocusRequester>,
    index: Int,
    fallbackRequester: FocusRequester
): FocusProperties.() -> Unit = {
    val previous = focusRequesters.getOrNull(index - 1)
    left = previous ?: fallbackRequester
    val next = focusRequesters.getOrNull(index + 1)
    right = next ?: FocusRequester.Default
    val none = FocusRequester.Default
    up = none
    down = none
}

/**
 * The same preview text is drawn at the option's own font size, so each item shows how that
 * subtitle size looks.
 */
private fun sizePreviewLabel(size: SubtitleSize): @Composable() RowScope.() -> Unit = {
    val text = stringResource(R.string.subtitles_size_preview_text)
    val style = MaterialTheme.typography.bodyLarge
    val fontSize = size.fontSize()
    Text(
        text = text,
        modifier = Modifier.padding(8.dp),
        fontSize = fontSize,
        style = style
    )
}
