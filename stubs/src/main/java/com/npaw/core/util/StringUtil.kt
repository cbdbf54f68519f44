// Stand-in for the NPAW plugin SDK (not served by any registry here): only the members this app calls.
package com.npaw.core.util

object StringUtil {
    /** Rendition text such as "1280x720@2.5Mbps"; parts that are unknown (<= 0) are left out, null when none is known. */
    @JvmStatic
    fun rendition(width: Int, height: Int, bitrate: Int): String? {
        val size = if (width > 0 && height > 0) "${width}x$height" else ""
        val rate = when {
            bitrate <= 0 -> ""
            bitrate < 1_000 -> "${bitrate}bps"
            bitrate < 1_000_000 -> String.format(java.util.Locale.US, "%.0fKbps", bitrate / 1e3)
            else -> String.format(java.util.Locale.US, "%.1fMbps", bitrate / 1e6)
        }
        return when {
            size.isNotEmpty() && rate.isNotEmpty() -> "$size@$rate"
            size.isNotEmpty() -> size
            rate.isNotEmpty() -> rate
            else -> null
        }
    }
}
