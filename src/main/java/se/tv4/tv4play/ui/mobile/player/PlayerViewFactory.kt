/*
 * One-argument factory whose selector picks what it builds for the player UI: modifier decorations
 * (a translucent black top-rounded background, full height, full width), a ParentalRatingView, a
 * season id, a no-op for a context menu config, or a cast MediaRouteButton. Each branch casts p to
 * the type it expects, so a mismatched selector and argument throw ClassCastException. Selectors 2
 * and 4 give the same result, and so do 3 and 5.
 */
package se.tv4.tv4play.ui.mobile.player

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.mediarouter.app.MediaRouteButton
import androidx.mediarouter.media.MediaRouteSelector
import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.common.internal.Preconditions
import java.lang.ref.WeakReference
import se.tv4.tv4play.domain.model.content.Asset
import se.tv4.tv4play.domain.model.content.series.Season
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.common.widgets.parentalrating.ParentalRatingView

class PlayerViewFactory(val selector: Int) : Function1<Any, Any> {
    override fun invoke(p: Any): Any {
        when (selector) {
            0 -> {
                val modifier = p as Modifier
                // Given as a Float, the radius is in pixels rather than dp, and only the top-start
                // and top-end corners round; alpha 0.2 leaves the black 80% transparent.
                val cornerRadius = 8f
                return modifier.background(
                    Color.Black.copy(alpha = 0.2f),
                    RoundedCornerShape(topStart = cornerRadius, topEnd = cornerRadius)
                )
            }
            1 -> {
                val context = p as Context
                return ParentalRatingView(context)
            }
            2 -> {
                val modifier = p as Modifier
                return modifier.fillMaxHeight(1.0f)
            }
            3 -> {
                val modifier = p as Modifier
                return modifier.fillMaxWidth(1.0f)
            }
            4 -> {
                val modifier = p as Modifier
                return modifier.fillMaxHeight(1.0f)
            }
            5 -> {
                val modifier = p as Modifier
                return modifier.fillMaxWidth(1.0f)
            }
            6 -> {
                // The config is only cast, and nothing is built from it.
                p as ContextMenuConfig
                return Unit
            }
            7 -> {
                val season: Asset = p as Season
                return season.id
            }
            else -> {
                val context = p as Context
                val button = MediaRouteButton(context)
                // Hooks the button up to the cast framework's route selector and keeps track of it
                Preconditions.checkMainThread("Must be called from the main thread.")
                Preconditions.checkMainThread("Must be called from the main thread.")
                val castContext = CastContext.getSharedInstance(context)
                // When there is no shared context or no merged selector, the button keeps its
                // default route selector.
                if (castContext != null) {
                    val routeSelector: MediaRouteSelector? = castContext.mergedSelector
                    if (routeSelector != null) {
                        button.routeSelector = routeSelector
                    }
                }
                // Setup runs even when no selector was set above.
                CastButtonFactory.setUpMediaRouteButton(context, button)
                return button
            }
        }
    }
}
