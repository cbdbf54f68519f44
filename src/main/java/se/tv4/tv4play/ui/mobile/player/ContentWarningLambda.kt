package se.tv4.tv4play.ui.mobile.player

import androidx.compose.runtime.Composer
import androidx.compose.runtime.RecomposeScopeImplKt
import androidx.compose.ui.Modifier
import se.tv4.tv4play.domain.model.content.parental.ParentalRating

/**
 * Both selector branches call ContentWarningView the same way. p2 is ignored, and the Composer
 * comes from p1.
 */
class ContentWarningLambda(
    val parentalRating: ParentalRating,
    val modifier: Modifier,
    val changed: Int,
    val defaultFlags: Int,
    val selector: Int
) : Function2<Any, Any, Any> {
    override fun invoke(p1: Any, p2: Any): Any {
        when (selector) {
            0 -> {
                // The low bit of changed is forced on, so 6 becomes 7 and an odd value stays as it
                // is.
                ContentWarningView(parentalRating, modifier, p1 as Composer, RecomposeScopeImplKt.a(changed or 1), defaultFlags)
                return Unit
            }
            else -> {
                ContentWarningView(parentalRating, modifier, p1 as Composer, RecomposeScopeImplKt.a(changed or 1), defaultFlags)
                return Unit
            }
        }
    }
}
