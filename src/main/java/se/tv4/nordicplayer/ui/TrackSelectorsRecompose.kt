package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.RecomposeScopeImplKt
import se.tv4.nordicplayer.state.LanguageTrack
import se.tv4.nordicplayer.state.LanguageTracks
import se.tv4.nordicplayer.state.SubtitleSize

/**
 * Captures all trackSelectors arguments, including isTv, for another call.
 */
internal class TrackSelectorsRecompose(
    val tracks: LanguageTracks,
    val onTrackClick: (LanguageTrack?) -> Unit,
    val onSizeChange: (SubtitleSize) -> Unit,
    val onPrimaryChange: (LanguageTrack?) -> Unit,
    val onSecondaryChange: (LanguageTrack?) -> Unit,
    val onDismiss: () -> Unit,
    val isTv: Boolean,
    val changed: Int
) : (Composer, Int) -> Unit {
    override fun invoke(
        composer: Composer,
        flags: Int
    ) {
        // Only changed is altered, gaining bit 0x1; the incoming flags are ignored.
        trackSelectors(
            tracks = tracks,
            onTrackClick = onTrackClick,
            onSizeChange = onSizeChange,
            onPrimaryChange = onPrimaryChange,
            onSecondaryChange = onSecondaryChange,
            onDismiss = onDismiss,
            isTv = isTv,
            composer = composer,
            changed = RecomposeScopeImplKt.a(changed or 0x1),
        )
    }
}
