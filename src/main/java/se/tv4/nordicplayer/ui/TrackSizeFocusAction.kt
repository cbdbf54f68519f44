package se.tv4.nordicplayer.ui

import androidx.compose.ui.focus.FocusState
import se.tv4.nordicplayer.state.SubtitleSize

internal class TrackSizeFocusAction(
    val onSelect: (SubtitleSize) -> Unit,
    val size: SubtitleSize
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        // onSelect runs only when state.hasFocus is true; other focus changes do nothing.
        if (state.hasFocus) {
            onSelect(size)
        }
    }
}
