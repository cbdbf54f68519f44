/*
 * Lets the cast provider holder be obtained as a plain function value: each call resolves it from
 * the Koin scope of the wrapped component callbacks.
 */
package se.tv4.tv4play.ui.mobile.player

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import se.tv4.tv4play.ui.mobile.player.config.CastProviderHolder

class CastProviderHolderInjector(private val callbacks: ComponentCallbacks) :
    () -> CastProviderHolder {

    /**
     * The lookup runs on every invocation, so callers get whatever Koin supplies at that moment.
     */
    @OptIn(org.koin.core.annotation.KoinInternalApi::class)
    override fun invoke(): CastProviderHolder = callbacks.getKoinScope().run {
        get(CastProviderHolder::class, qualifier = null, parameters = null)
    }
}
