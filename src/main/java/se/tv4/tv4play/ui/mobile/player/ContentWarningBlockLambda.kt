package se.tv4.tv4play.ui.mobile.player

import androidx.compose.runtime.Composer
import androidx.compose.runtime.RecomposeScopeImplKt
import androidx.compose.ui.Modifier
import se.tv4.tv4play.domain.model.content.parental.ParentalRating

/**
 * Holds every argument of AutoHideContentWarning so the same call can run again with the Composer
 * passed in. The selector has no effect because both branches match, and p2 is unused.
 */
class ContentWarningBlockLambda(
    val parentalRating: ParentalRating,
    val modifier: Modifier,
    val callback: () -> Unit,
    val number: Long?,
    val contentFlags: Int,
    val changed: Int,
    val defaultFlags: Int,
    val selector: Int
) : Function2<Any, Any, Any> {
    override fun invoke(p1: Any, p2: Any): Any {
        when (selector) {
            0 -> {
                // changed gets its low bit set before it goes through RecomposeScopeImplKt.a; for
                // example, 4 becomes 5.
                AutoHideContentWarning(
                    parentalRating,
                    modifier,
                    callback,
                    number,
                    contentFlags,
                    p1 as Composer,
                    RecomposeScopeImplKt.a(changed or 1),
                    defaultFlags
                )
                return Unit
            }
            else -> {
                AutoHideContentWarning(
                    parentalRating,
                    modifier,
                    callback,
                    number,
                    contentFlags,
                    p1 as Composer,
                    RecomposeScopeImplKt.a(changed or 1),
                    defaultFlags
                )
                return Unit
            }
        }
    }
}
