/*
 * Holds a position and duration in seconds, read by Gson from "position" and "duration", with
 * millisecond views.
 */
package se.tv4.cc3.dto.cc3

import com.google.gson.annotations.SerializedName
import kotlin.math.roundToLong

data class ProgressData(
    @SerializedName("position")
    val positionS: Float,
    @SerializedName("duration")
    val durationS: Float
) {
    /**
     * Rounds to whole seconds before scaling, so 2.6 s gives 3000 ms.
     */
    val durationMs: Long
        get() = durationS.roundToLong() * 1000

    val positionMs: Long
        get() = positionS.roundToLong() * 1000
}
