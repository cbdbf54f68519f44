/*
 * Looks up a TrailerPlayer in the supplied component's Koin scope every time it is invoked, so it
 * can be used as a () -> TrailerPlayer.
 */
package se.tv4.tv4play.ui.tv.page

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import se.tv4.tv4play.ui.common.player.trailer.TrailerPlayer

/**
 * Nothing is cached here; each invoke repeats the scope lookup.
 */
class TrailerPlayerInjector(private val component: ComponentCallbacks) : Function0<TrailerPlayer> {
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    @OptIn(org.koin.core.annotation.KoinInternalApi::class)
    override fun invoke(): TrailerPlayer =
        component.getKoinScope().get(TrailerPlayer::class, qualifier, parameters)
}
