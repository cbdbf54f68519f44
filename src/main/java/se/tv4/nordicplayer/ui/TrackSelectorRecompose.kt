/*
 * Composable that passes every argument, in the same order, to TrackSelector, including all three
 * focus requesters; null list entries and a null track reach it as given.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import se.tv4.nordicplayer.state.LanguageTrack

@Composable
internal fun TrackSelectorRecompose(
    label: String,
    list: List<LanguageTrack?>,
    track: LanguageTrack?,
    select: (LanguageTrack?) -> Unit,
    focusRequester: FocusRequester,
    modifier: Modifier,
    nextFocusRequester: FocusRequester,
    previousFocusRequester: FocusRequester,
) {
    TrackSelector(label, list, track, select, focusRequester, modifier, nextFocusRequester, previousFocusRequester)
}
