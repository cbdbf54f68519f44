/*
 * Passes every position it receives, together with the key, to the fragment's configuration
 * provider as the remaining ad immunity.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer

import kotlinx.coroutines.flow.FlowCollector

internal class AdImmunityPositionHandler(
    private val fragment: ClipPlayerFragment,
    private val key: String,
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        fragment.playerConfigurationProvider.updateAdImmunityRemaining(key, value)
    }
}
