/*
 * Resolves a TrackingManager from the given component's Koin scope on each invocation, so the
 * instance can work as a () -> TrackingManager.
 */
package se.tv4.tv4play.ui.tv.page

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import se.tv4.tv4play.services.tracking.TrackingManager

class TrackingManagerInjector(private val component: ComponentCallbacks) : Function0<TrackingManager> {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    /**
     * Koin throws here if no TrackingManager definition is reachable from this scope.
     */
    @OptIn(org.koin.core.annotation.KoinInternalApi::class)
    override fun invoke(): TrackingManager =
        component.getKoinScope().get(TrackingManager::class, qualifier, parameters)
}
