/*
 * Draws the fragment's cast status for its current cast provider, which may be null.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer

import androidx.compose.runtime.Composable

internal class PlayerCastStatusContent(
    private val fragment: ClipPlayerFragment
) {
    @Composable
    operator fun invoke() {
        fragment.showCastStatus(
            provider = fragment.castProviderHolder.castProvider,
        )
    }
}
