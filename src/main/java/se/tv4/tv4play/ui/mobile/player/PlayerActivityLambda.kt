/*
 * Zero-argument callback whose action depends on selector: 0 finishes a RecommendedTitlesActivity,
 * 1 requests focus, and any other value wraps a PlayerActivity in a Koin ParametersHolder.
 */
package se.tv4.tv4play.ui.mobile.player

import androidx.compose.ui.focus.FocusRequester
import org.koin.core.parameter.ParametersHolder

class PlayerActivityLambda(val target: Any, val selector: Int) : Function0<Any> {
    override fun invoke(): Any {
        when (selector) {
            0 -> {
                (target as RecommendedTitlesActivity).finish()
                return Unit
            }
            1 -> {
                (target as FocusRequester).requestFocus()
                return Unit
            }
            else -> {
                // The holder carries the activity as its single parameter for Koin to hand to
                // whatever it creates.
                val playerActivity = target as PlayerActivity
                return ParametersHolder(arrayOf<Any?>(playerActivity).toMutableList())
            }
        }
    }
}
