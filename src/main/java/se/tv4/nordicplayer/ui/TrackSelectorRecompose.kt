package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.RecomposeScopeImplKt
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import se.tv4.nordicplayer.state.LanguageTrack

/**
 * Holds every argument of trackSelector so it can be called again with the same values.
 */
internal class TrackSelectorRecompose(
    val label: String,
    val tracks: List<LanguageTrack>,
    val selectedTrack: LanguageTrack,
    val onSelect: (LanguageTrack) -> Unit,
    val firstRequester: FocusRequester,
    val modifier: Modifier,
    val leftRequester: FocusRequester,
    val rightRequester: FocusRequester,
    val changed: Int,
    val changedFlags: Int
) : (Composer, Int) -> Unit {
    override fun invoke(
        composer: Composer,
        flags: Int
    ) {
        // Only changed is altered, gaining bit 0x1; changedFlags and the other arguments pass
        // through, and incoming flags are ignored.
        trackSelector(
            label = label,
            tracks = tracks,
            selectedTrack = selectedTrack,
            onSelect = onSelect,
            firstRequester = firstRequester,
            modifier = modifier,
            leftRequester = leftRequester,
            rightRequester = rightRequester,
            composer = composer,
            changed = RecomposeScopeImplKt.a(changed or 0x1),
            changedFlags = changedFlags,
        )
    }
}
