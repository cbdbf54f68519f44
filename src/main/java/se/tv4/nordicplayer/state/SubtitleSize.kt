package se.tv4.nordicplayer.state

import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

/**
 * The subtitle sizes a viewer can choose; textSize is the caption size in sp.
 */
enum class SubtitleSize(val textSize: TextUnit) {
    Small(14.sp),
    Medium(18.sp),
    Large(24.sp),
    Huge(30.sp);

    companion object {
        fun defaultSize(): SubtitleSize = Medium

        fun defaultTvSize(): SubtitleSize = Large
    }
}
