package fi.welnevik.util

import android.graphics.Color

/** Colour parsing of the older app's content data. */
object ColorUtils2 {
    /** The colour of a hex string such as "#1a2b3c" or "1a2b3c"; null when it is no colour. */
    @JvmStatic
    fun parseColor(hex: String): Int? = try {
        Color.parseColor(if (hex.startsWith("#")) hex else "#$hex")
    } catch (e: IllegalArgumentException) {
        null
    }
}
