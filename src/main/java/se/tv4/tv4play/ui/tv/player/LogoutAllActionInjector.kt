/*
 * Resolves a LogoutAllAction from the Koin scope of the wrapped ComponentCallbacks, doing the
 * lookup on each invoke rather than when the injector is built.
 */
package se.tv4.tv4play.ui.tv.player

import android.content.ComponentCallbacks

import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

import se.tv4.tv4play.services.account.LogoutAllAction

class LogoutAllActionInjector(private val componentCallbacks: ComponentCallbacks) : Function0<LogoutAllAction> {
	/**
	 * Null qualifier and parameters select the default binding and supply no arguments.
	 */
	private val qualifier: Qualifier? = null
	private val parameters: (() -> ParametersHolder)? = null

	@OptIn(KoinInternalApi::class)
	override fun invoke(): LogoutAllAction {
		return componentCallbacks.getKoinScope().get(LogoutAllAction::class, qualifier, parameters)
	}
}
