/*
 * Gson-mapped live playback position in seconds, with duration, millisecond values and a progress
 * fraction derived from its seekable range.
 */
package se.tv4.cc3.dto.cc3

import com.google.gson.annotations.SerializedName
import kotlin.math.roundToLong

data class LiveVideoProgress(
    @SerializedName("currentTime") val currentTimeS: Double,
    @SerializedName("liveSeekableRange") val liveSeekableRange: LiveSeekableRange
) {
    val durationS: Double
        get() = liveSeekableRange.end - liveSeekableRange.start

    /**
     * Rounds to whole seconds before scaling, so 12.6 s becomes 13000 ms.
     */
    val currentTimeMs: Long
        get() = currentTimeS.roundToLong() * 1000

    val durationMs: Long
        get() = durationS.roundToLong() * 1000

    /**
     * With range 100 to 400 and current time 250, the offset is (300 - 250) × 1000 = 50000 ms.
     */
    val offsetMs: Long
        get() = (durationS - currentTimeS).roundToLong() * 1000

    val relativeProgress: Float
        get() = currentTimeS.toFloat() / durationS.toFloat()
}
