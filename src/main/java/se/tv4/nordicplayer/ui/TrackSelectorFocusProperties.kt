package se.tv4.nordicplayer.ui

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import se.tv4.nordicplayer.state.LanguageTrack

internal class TrackSelectorFocusProperties(
    val startRequester: FocusRequester,
    val endRequester: FocusRequester,
    val index: Int,
    val tracks: List<LanguageTrack>
) : (FocusProperties) -> Unit {
    override fun invoke(properties: FocusProperties) {
        properties.e(startRequester)
        properties.f(endRequester)
        // The first and last tracks get FocusRequester.c on their outer side, others get b; a
        // one-track list gets c on both sides.
        properties.b(if (index == 0) FocusRequester.c else FocusRequester.b)
        properties.d(if (index == tracks.size - 1) FocusRequester.c else FocusRequester.b)
    }
}
