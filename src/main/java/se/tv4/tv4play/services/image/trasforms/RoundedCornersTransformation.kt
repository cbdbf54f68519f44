package se.tv4.tv4play.services.image.trasforms

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import se.tv4.tv4play.services.image.GradientDirection
import se.tv4.tv4play.services.image.GradientParameters

/**
 * Rounds the image's corners (all four, the top two, or none for a null type) by radius pixels. With gradient
 * parameters the image also blends out: the colours' alpha masks it over distancePercent of its width in the
 * gradient's direction, and the rest of the image stays as the last colour leaves it.
 */
class RoundedCornersTransformation(
    private val radius: Int,
    private val cornerType: CornerType?,
    private val gradientParameters: GradientParameters? = null,
) : BitmapTransformation() {

    enum class CornerType {
        ALL,
        TOP,
    }

    override fun transformBitmap(bitmap: Bitmap, bitmapPool: BitmapPool): Bitmap {
        val width = bitmap.width.toFloat()
        val height = bitmap.height.toFloat()
        val result = bitmapPool.get(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        result.setHasAlpha(true)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val r = radius.toFloat()
        when (cornerType) {
            CornerType.ALL -> canvas.drawRoundRect(0f, 0f, width, height, r, r, paint)
            // The bottom corners are drawn below the bitmap, so only the top ones show.
            CornerType.TOP -> canvas.drawRoundRect(0f, 0f, width, height + r, r, r, paint)
            null -> canvas.drawRect(0f, 0f, width, height, paint)
        }
        gradientParameters?.let { parameters ->
            val colors = parameters.colors.map { it ?: Color.TRANSPARENT }.toIntArray()
            val end = when (parameters.direction) {
                GradientDirection.LEFT_TO_RIGHT -> width * parameters.distancePercent
            }
            val mask = Paint(Paint.ANTI_ALIAS_FLAG)
            mask.shader = LinearGradient(0f, 0f, end, 0f, colors, null, Shader.TileMode.CLAMP)
            mask.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
            canvas.drawRect(0f, 0f, width, height, mask)
        }
        return result
    }

    override fun getCacheKey(): String =
        "RoundedCornersTransformation(radius=$radius, cornerType=$cornerType, gradient=$gradientParameters)"

    // Glide keys its memory cache by the transformation, so equal settings must compare equal.
    override fun equals(other: Any?): Boolean =
        other is RoundedCornersTransformation && other.getCacheKey() == getCacheKey()

    override fun hashCode(): Int = getCacheKey().hashCode()
}
