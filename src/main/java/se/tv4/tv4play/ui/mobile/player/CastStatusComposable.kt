/*
 * Renders the cast status in the fullscreen player, using the cast provider from the fragment's
 * delegated holder.
 */
package se.tv4.tv4play.ui.mobile.player

import androidx.compose.runtime.Composable
import se.tv4.tv4play.ui.mobile.player.config.CastProviderHolder

@Composable
internal fun FullScreenPlayerFragment.CastStatusComposable() {
    val castProviderHolder: CastProviderHolder by this.castProviderHolder
    renderCastStatus(castProvider = castProviderHolder.castProvider)
}
