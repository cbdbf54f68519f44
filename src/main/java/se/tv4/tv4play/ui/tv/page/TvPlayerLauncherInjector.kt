/*
 * Resolves a TvPlayerLauncher from the given component's Koin scope each time it is invoked, so it
 * can be used as a () -> TvPlayerLauncher.
 */
package se.tv4.tv4play.ui.tv.page

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import se.tv4.tv4play.ui.common.player.TvPlayerLauncher

class TvPlayerLauncherInjector(private val component: ComponentCallbacks) : Function0<TvPlayerLauncher> {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    /**
     * A missing definition makes Koin throw at call time.
     */
    @OptIn(org.koin.core.annotation.KoinInternalApi::class)
    override fun invoke(): TvPlayerLauncher =
        component.getKoinScope().get(TvPlayerLauncher::class, qualifier, parameters)
}
