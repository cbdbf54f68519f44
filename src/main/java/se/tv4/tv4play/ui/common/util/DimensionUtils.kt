package se.tv4.tv4play.ui.common.util

import android.content.Context
import kotlin.math.roundToInt

/** Converts density-independent pixels to pixels of this context's display. */
fun Context.dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).roundToInt()
