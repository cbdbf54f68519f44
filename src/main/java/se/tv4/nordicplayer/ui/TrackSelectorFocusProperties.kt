package se.tv4.nordicplayer.ui

import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import se.tv4.nordicplayer.state.LanguageTrack

@OptIn(ExperimentalComposeUiApi::class)
internal class TrackSelectorFocusProperties(
    val startRequester: FocusRequester,
    val endRequester: FocusRequester,
    val index: Int,
    val tracks: List<LanguageTrack>
) : (FocusProperties) -> Unit {
    override fun invoke(properties: FocusProperties) {
        properties.start = startRequester
        properties.end = endRequester
        // The first and last tracks get FocusRequester.Cancel on their outer side, others get
        // Default; a one-track list gets Cancel on both sides.
        properties.left = if (index == 0) FocusRequester.Cancel else FocusRequester.Default
        properties.right = if (index == tracks.size - 1) FocusRequester.Cancel else FocusRequester.Default
    }
}
