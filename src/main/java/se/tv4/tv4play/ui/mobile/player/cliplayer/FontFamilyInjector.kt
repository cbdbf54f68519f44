/*
 * When invoked, resolves a FontFamily from the Koin scope of the given component.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer

import org.koin.core.annotation.KoinInternalApi
import android.content.ComponentCallbacks
import androidx.compose.ui.text.font.FontFamily
import org.koin.android.ext.android.getKoinScope

internal class FontFamilyInjector(
    private val callbacks: ComponentCallbacks,
) : () -> FontFamily {
    /**
     * The opt-in is required because getKoinScope is internal Koin API.
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): FontFamily {
        return callbacks.getKoinScope().get()
    }
}
