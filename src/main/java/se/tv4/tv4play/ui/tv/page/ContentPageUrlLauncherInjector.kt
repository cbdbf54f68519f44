/*
 * Resolves a ContentPageUrlLauncher from the supplied component's Koin scope each time it is
 * invoked, so it can be used wherever a () -> ContentPageUrlLauncher is wanted.
 */
package se.tv4.tv4play.ui.tv.page

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import se.tv4.tv4play.ui.mobile.page.ContentPageUrlLauncher

class ContentPageUrlLauncherInjector(private val component: ComponentCallbacks) : Function0<ContentPageUrlLauncher> {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    /**
     * Koin throws here if the scope cannot supply a matching definition, and every call repeats
     * the lookup.
     */
    @OptIn(org.koin.core.annotation.KoinInternalApi::class)
    override fun invoke(): ContentPageUrlLauncher =
        component.getKoinScope().get(ContentPageUrlLauncher::class, qualifier, parameters)
}
