/*
 * Looks up a CardPlayer in the given component's Koin scope on every call; because it is a
 * Function0, it fits anywhere a () -> CardPlayer is expected.
 */
package se.tv4.tv4play.ui.tv.page

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import se.tv4.tv4play.ui.common.player.CardPlayer

class CardPlayerInjector(private val component: ComponentCallbacks) : Function0<CardPlayer> {
    /**
     * Both stay null, so the unqualified definition is resolved without parameters.
     */
    private val qualifier: Qualifier? = null
    private val parameters: ParametersDefinition? = null

    @OptIn(org.koin.core.annotation.KoinInternalApi::class)
    override fun invoke(): CardPlayer =
        component.getKoinScope().get(CardPlayer::class, qualifier, parameters)
}
