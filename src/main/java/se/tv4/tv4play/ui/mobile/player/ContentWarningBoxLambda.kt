package se.tv4.tv4play.ui.mobile.player

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.RecomposeScopeImplKt
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import se.tv4.tv4play.domain.model.content.parental.ParentalRating

/**
 * All three values of i make the same ContentWarningOverlay call. p2 is ignored, the Composer
 * comes from p1, and changed gets its low bit set.
 */
class ContentWarningBoxLambda(
    val mdScope: BoxScope,
    val rating: ParentalRating,
    val show: State<Boolean?>,
    val fontFamily: FontFamily,
    val modifier: Modifier,
    val changed: Int,
    val defaultFlags: Int,
    val i: Int
) : Function2<Any, Any, Any> {
    override fun invoke(p1: Any, p2: Any): Any {
        when (i) {
            0 -> {
                ContentWarningOverlay(mdScope, rating, show, fontFamily, modifier, p1 as Composer, RecomposeScopeImplKt.a(changed or 1), defaultFlags)
                return Unit
            }
            1 -> {
                ContentWarningOverlay(mdScope, rating, show, fontFamily, modifier, p1 as Composer, RecomposeScopeImplKt.a(changed or 1), defaultFlags)
                return Unit
            }
            else -> {
                ContentWarningOverlay(mdScope, rating, show, fontFamily, modifier, p1 as Composer, RecomposeScopeImplKt.a(changed or 1), defaultFlags)
                return Unit
            }
        }
    }
}
