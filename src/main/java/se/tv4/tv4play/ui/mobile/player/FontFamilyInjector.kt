/*
 * Lets the font family be obtained as a function value, resolving it from the Koin scope of the
 * wrapped component callbacks on each call.
 */
package se.tv4.tv4play.ui.mobile.player

import org.koin.core.annotation.KoinInternalApi
import android.content.ComponentCallbacks
import androidx.compose.ui.text.font.FontFamily
import org.koin.android.ext.android.getKoinScope

class FontFamilyInjector(private val callbacks: ComponentCallbacks) :
    () -> FontFamily? {

    /**
     * The return type is nullable, but the value comes from a plain Koin get.
     */
    @OptIn(KoinInternalApi::class)

    override fun invoke(): FontFamily? = callbacks.getKoinScope().run {
        get(FontFamily::class, qualifier = null, parameters = null)
    }
}
