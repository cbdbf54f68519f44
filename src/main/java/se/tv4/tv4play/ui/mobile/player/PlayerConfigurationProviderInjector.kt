/*
 * Lets the player configuration provider be obtained as a plain function value: each call resolves
 * it from the Koin scope of the wrapped component callbacks.
 */
package se.tv4.tv4play.ui.mobile.player

import org.koin.core.annotation.KoinInternalApi
import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import se.tv4.tv4play.ui.common.player.config.PlayerConfigurationProvider

class PlayerConfigurationProviderInjector(private val callbacks: ComponentCallbacks) :
    () -> PlayerConfigurationProvider {

    /**
     * The lookup is repeated on every invocation, with no qualifier or parameters passed to Koin.
     */
    @OptIn(KoinInternalApi::class)

    override fun invoke(): PlayerConfigurationProvider = callbacks.getKoinScope().run {
        get(PlayerConfigurationProvider::class, qualifier = null, parameters = null)
    }

}
