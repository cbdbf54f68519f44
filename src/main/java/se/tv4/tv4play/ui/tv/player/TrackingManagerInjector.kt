/*
 * Resolves the TrackingManager from the Koin scope of the wrapped ComponentCallbacks, doing the
 * lookup on each invoke rather than when the injector is built.
 */
package se.tv4.tv4play.ui.tv.player

import android.content.ComponentCallbacks

import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

import se.tv4.tv4play.services.tracking.TrackingManager

class TrackingManagerInjector(private val componentCallbacks: ComponentCallbacks) : Function0<TrackingManager> {
    /**
     * Null qualifier and parameters select the default TrackingManager binding with no arguments.
     */
    private val qualifier: Qualifier? = null
    private val parameters: (() -> ParametersHolder)? = null

    @OptIn(KoinInternalApi::class)
    override fun invoke(): TrackingManager {
        return componentCallbacks.getKoinScope().get(TrackingManager::class, qualifier, parameters)
    }
}
