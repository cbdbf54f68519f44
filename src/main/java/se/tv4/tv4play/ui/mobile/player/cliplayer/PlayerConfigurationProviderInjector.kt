/*
 * When invoked, resolves the PlayerConfigurationProvider from the Koin scope of the given
 * component and returns it.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer

import org.koin.core.annotation.KoinInternalApi
import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import se.tv4.tv4play.ui.common.player.config.PlayerConfigurationProvider

internal class PlayerConfigurationProviderInjector(
    private val callbacks: ComponentCallbacks,
) : () -> PlayerConfigurationProvider {
    /**
     * The opt-in is required because getKoinScope is marked as internal Koin API.
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): PlayerConfigurationProvider {
        return callbacks.getKoinScope().get()
    }
}
