/*
 * Resolves the FontFamily bound in the Koin scope of the wrapped ComponentCallbacks, doing the
 * lookup on each invoke rather than at construction.
 */
package se.tv4.tv4play.ui.tv.player

import android.content.ComponentCallbacks

import androidx.compose.ui.text.font.FontFamily

import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class FontFamilyInjector(private val componentCallbacks: ComponentCallbacks) : Function0<FontFamily> {
	/**
	 * Null qualifier and parameters select the default FontFamily binding with no arguments.
	 */
	private val qualifier: Qualifier? = null
	private val parameters: (() -> ParametersHolder)? = null

	@OptIn(KoinInternalApi::class)
	override fun invoke(): FontFamily {
		return componentCallbacks.getKoinScope().get(FontFamily::class, qualifier, parameters)
	}
}
