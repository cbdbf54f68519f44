/*
 * Turns a BlurHash string into an ARGB_8888 Bitmap of the requested size. decode reads the
 * component counts, the AC scale and each component's color as Base83 digits through decodeBase83.
 * It converts the average color from sRGB to linear light and the other components to signed,
 * scaled values. For every pixel it then sums each component color weighted by a product of
 * horizontal and vertical cosines from getCosine, and converts the sum back to sRGB. A null hash
 * or a wrong length gives null.
 */
package se.tv4.tv4play.services.image.impl

import android.graphics.Bitmap
import android.graphics.Color
import kotlin.math.pow
import kotlin.math.withSign

object BlurHashDecoder {
    private val cosineCacheX: MutableMap<Int, DoubleArray> =
        HashMap()
    private val cosineCacheY: MutableMap<Int, DoubleArray> =
        HashMap()
    private val HEX_CHARACTERS = listOf(
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F', 'G',
        'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
        'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o',
        'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '#', '$', '%', '*', '+', ',',
        '-', '.', ':', ';', '=', '?', '@', '[', ']', '^', '_', '{', '|', '}', '~'
    )
    /**
     * Maps each alphabet character to its digit value for decodeBase83.
     */
    private val base83Indices = HEX_CHARACTERS.withIndex().associate { it.value to it.index }

    fun decode(blurHash: String?, width: Int, height: Int, punch: Float): Bitmap? {
        // Six characters is the shortest valid hash: one for the component counts, one for the AC
        // scale and four for the average color.
        if (blurHash == null || blurHash.length < 6) return null
        val numCompEnc = decodeBase83(0, 1, blurHash)
        // For example, 21 gives 21 % 9 + 1 = 4 columns and 21 / 9 + 1 = 3 rows of components.
        val numCompX = numCompEnc % 9 + 1
        val numCompY = numCompEnc / 9 + 1
        // Two header characters, four for the first component and two for each other one make 2n +
        // 4; 4 × 3 components need 4 × 2 × 3 + 4 = 28 characters.
        if (blurHash.length != numCompX * 2 * numCompY + 4) return null
        // A digit of 0 gives 1 / 166, and larger digits scale up linearly.
        val maxAc = (decodeBase83(1, 2, blurHash) + 1) / 166.0f
        val colors = Array(numCompX * numCompY) { index ->
            if (index == 0) {
                // DC component: average color
                val colorEnc = decodeBase83(2, 6, blurHash)
                // The four-character value packs red above bit 16, green in bits 8 to 15 and blue
                // in the low 8 bits.
                floatArrayOf(
                    srgbToLinear(colorEnc shr 16),
                    srgbToLinear(colorEnc shr 8 and 0xff),
                    srgbToLinear(colorEnc and 0xff)
                )
            } else {
                // AC components
                val from = index * 2 + 4
                // Component index 1 reads characters 6 and 7, index 2 reads 8 and 9, and so on.
                val colorEnc = decodeBase83(from, from + 2, blurHash)
                // punch multiplies every AC amplitude: values above 1 raise contrast, and 0 leaves
                // only the average color.
                val maxAcPunch = maxAc * punch
                // The two-character value holds three base-19 digits; 180 gives r = (0 − 9) / 9 =
                // −1, g = (9 − 9) / 9 = 0 and b = 0. Squaring with the sign kept then maps −1 to
                // −maxAcPunch.
                val r = (colorEnc / 361 - 9) / 9.0f
                val g = (colorEnc / 19 % 19 - 9) / 9.0f
                val b = (colorEnc % 19 - 9) / 9.0f
                floatArrayOf(
                    r.pow(2.0f).withSign(r) * maxAcPunch,
                    g.pow(2.0f).withSign(g) * maxAcPunch,
                    b.pow(2.0f).withSign(b) * maxAcPunch
                )
            }
        }
        val pixels = IntArray(width * height)
        // Both arrays hold one cosine per position and component, laid out as position × count +
        // component.
        val cosinesX = DoubleArray(width * numCompX)
        cosineCacheX[width * numCompX] = cosinesX
        val cosinesY = DoubleArray(height * numCompY)
        cosineCacheY[height * numCompY] = cosinesY
        for (y in 0 until height) {
            for (x in 0 until width) {
                var r = 0.0f
                var g = 0.0f
                var b = 0.0f
                for (j in 0 until numCompY) {
                    for (i in 0 until numCompX) {
                        val cosX = getCosine(cosinesX, true, i, numCompX, x, width)
                        // basis is cos(π·x·i/width)·cos(π·y·j/height); component (0,0) has basis 1
                        // everywhere, so it adds the average color unchanged.
                        val basis = (getCosine(cosinesY, true, j, numCompY, y, height) * cosX).toFloat()
                        val color = colors[j * numCompX + i]
                        r += color[0] * basis
                        g += color[1] * basis
                        b += color[2] * basis
                    }
                }
                // Sums can fall outside 0..1; linearToSrgb clamps them before conversion, and
                // Color.rgb sets full alpha.
                pixels[width * y + x] = Color.rgb(linearToSrgb(r), linearToSrgb(g), linearToSrgb(b))
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }

    private fun decodeBase83(start: Int, end: Int, s: String): Int {
        var integer = 0
        for (index in start until end) {
            // Characters outside the alphabet are skipped, so they add no digit rather than
            // raising an error.
            val character = base83Indices[s[index]] ?: -1
            if (character != -1) integer = integer * 83 + character
        }
        return integer
    }

    // cached cos calculations
    private fun getCosine(
        cache: DoubleArray,
        calculate: Boolean,
        component: Int,
        numComponents: Int,
        position: Int,
        size: Int
    ): Double {
        // Writes the cosine to the slot at numComponents × position + component when calculate is
        // set, then returns that slot.
        if (calculate) cache[numComponents * position + component] = Math.cos(
            Math.PI * position * component / size
        )
        return cache[numComponents * position + component]
    }

    private fun linearToSrgb(value: Float): Int {
        val clamped = value.coerceIn(0.0f, 1.0f)
        // Standard sRGB encoding; adding 0.5 before toInt rounds to the nearest value in 0..255.
        return if (clamped <= 0.0031308f) (clamped * 12.92f * 255.0f + 0.5f).toInt()
        else ((1.055f * clamped
            .pow(1 / 2.4f) - 0.055f) * 255.0f + 0.5f).toInt()
    }

    private fun srgbToLinear(value: Int): Float {
        val f = value / 255.0f
        // Standard sRGB decoding of an 8-bit channel into a linear value in 0..1.
        return if (f <= 0.04045f) f / 12.92f
        else ((f + 0.055f) / 1.055f).pow(2.4f)
    }


}
