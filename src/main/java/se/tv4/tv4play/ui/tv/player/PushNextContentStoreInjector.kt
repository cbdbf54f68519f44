/*
 * Resolves the PushNextContentStore from the Koin scope of the wrapped ComponentCallbacks, doing
 * the lookup on each invoke rather than when the injector is built.
 */
package se.tv4.tv4play.ui.tv.player

import android.content.ComponentCallbacks

import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

import se.tv4.tv4play.api.storage.PushNextContentStore

class PushNextContentStoreInjector(private val componentCallbacks: ComponentCallbacks) : Function0<PushNextContentStore> {
	/**
	 * Null qualifier and parameters select the default store binding with no arguments.
	 */
	private val qualifier: Qualifier? = null
	private val parameters: (() -> ParametersHolder)? = null

	@OptIn(KoinInternalApi::class)
	override fun invoke(): PushNextContentStore {
		return componentCallbacks.getKoinScope().get(PushNextContentStore::class, qualifier, parameters)
	}
}
