package se.tv4.tv4play.ui.tv.sports.adapters

import android.content.res.Resources
import android.view.View
import se.tv4.tv4play.ui.common.tableau.adapters.DatesAdapter
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * The date strip of the TV sports tableau: [daysBack] days before today to [daysForward] after,
 * a click reporting the picked day as days from today (-1 yesterday, 0 today, 1 tomorrow). The
 * strip keeps its own button background, so [isRoundBorderBackground] changes nothing here.
 */
internal fun DatesAdapter(
    daysBack: Int,
    daysForward: Int,
    resources: Resources,
    onDateClicked: (Int) -> Unit,
    onViewFocused: (View) -> Unit,
    @Suppress("UNUSED_PARAMETER") isRoundBorderBackground: Boolean,
): DatesAdapter {
    val now = System.currentTimeMillis()
    return DatesAdapter(
        daysBack = daysBack,
        daysForward = daysForward,
        res = resources,
        // The dates are today's time shifted by whole days, so rounding gives the day count.
        onItemClick = { date: Date -> onDateClicked(((date.time - now).toDouble() / TimeUnit.DAYS.toMillis(1)).roundToInt()) },
        onViewFocused = onViewFocused,
        scrollToSelected = false,
    )
}
