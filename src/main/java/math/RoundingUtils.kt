package math

import kotlin.math.roundToInt

/** The older app's rounding of scaled sizes to whole pixels. */
object RoundingUtils {
    fun round(value: Float): Int = value.roundToInt()
}
