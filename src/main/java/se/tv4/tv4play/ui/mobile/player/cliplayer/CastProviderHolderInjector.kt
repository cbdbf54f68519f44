/*
 * When invoked, resolves a CastProviderHolder from the Koin scope of the given component and
 * returns it.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import se.tv4.tv4play.ui.mobile.player.config.CastProviderHolder

internal class CastProviderHolderInjector(
    private val callbacks: ComponentCallbacks,
) : () -> CastProviderHolder {
    /**
     * The opt-in is needed because getKoinScope is marked as internal Koin API.
     */
    @OptIn(org.koin.core.annotation.KoinInternalApi::class)
    override fun invoke(): CastProviderHolder {
        return callbacks.getKoinScope().get()
    }
}
