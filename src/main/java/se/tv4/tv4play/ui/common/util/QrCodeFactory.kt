/*
 * Renders text as a QR code bitmap on Dispatchers.IO. ZXing's MultiFormatWriter encodes the
 * content into a bit matrix of the configured size with no quiet-zone margin. Each set module is
 * painted in the foreground colour and every other pixel in the background colour.
 */
package se.tv4.tv4play.ui.common.util

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class QrCodeFactory {

    data class Configuration(
        val width: Int,
        val height: Int,
        val foregroundColor: Int,
        val backgroundColor: Int = Color.TRANSPARENT
    )

    companion object {
        /**
         * Suspends, so it must be called from a coroutine. The per-pixel loop runs on the IO
         * dispatcher, not the caller's thread, and an encoding failure surfaces as ZXing's
         * WriterException.
         */
        suspend fun generateQrCode(content: String, configuration: Configuration) : Bitmap {
            return withContext(Dispatchers.IO) {
                val bitmap =
                    Bitmap.createBitmap(configuration.width, configuration.height, Bitmap.Config.ARGB_8888)
                val matrix = MultiFormatWriter().encode(
                    content,
                    BarcodeFormat.QR_CODE,
                    configuration.width,
                    configuration.height,
                    mapOf(EncodeHintType.MARGIN to 0)
                )

                (0 until configuration.width).forEach { x ->
                    (0 until configuration.height).forEach { y ->
                        val color = if (matrix[x, y]) {
                            configuration.foregroundColor
                        } else {
                            configuration.backgroundColor
                        }
                        bitmap.setPixel(x, y, color)
                    }
                }
                bitmap
            }
        }

        /**
         * 500 by 500 pixels with white modules on a transparent background, since backgroundColor
         * keeps its default.
         */
        val DEFAULT_CONFIGURATION = Configuration(500, 500, Color.WHITE)
    }
}
