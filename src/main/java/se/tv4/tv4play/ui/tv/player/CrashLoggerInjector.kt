/*
 * Resolves a CrashLogger from the Koin scope of the wrapped ComponentCallbacks, doing the lookup
 * on each invoke rather than at construction.
 */
package se.tv4.tv4play.ui.tv.player

import android.content.ComponentCallbacks

import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

import se.tv4.tv4play.app.logging.CrashLogger

class CrashLoggerInjector(private val componentCallbacks: ComponentCallbacks) : Function0<CrashLogger> {
	/**
	 * Both stay null, so the lookup matches the unqualified CrashLogger binding and passes no
	 * construction parameters.
	 */
	private val qualifier: Qualifier? = null
	private val parameters: (() -> ParametersHolder)? = null

	@OptIn(KoinInternalApi::class)
	override fun invoke(): CrashLogger {
		return componentCallbacks.getKoinScope().get(CrashLogger::class, qualifier, parameters)
	}
}
