/*
 * Resolves an ImpressionCache from the component's Koin scope on every invocation, so it can act
 * as a () -> ImpressionCache.
 */
package se.tv4.tv4play.ui.tv.page

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import se.tv4.tv4play.services.tracking.impression.ImpressionCache

class ImpressionCacheInjector(private val component: ComponentCallbacks) : Function0<ImpressionCache> {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    /**
     * Each call repeats the lookup, and whether it returns the same instance depends on how
     * ImpressionCache is declared in Koin.
     */
    @OptIn(org.koin.core.annotation.KoinInternalApi::class)
    override fun invoke(): ImpressionCache =
        component.getKoinScope().get(ImpressionCache::class, qualifier, parameters)
}
