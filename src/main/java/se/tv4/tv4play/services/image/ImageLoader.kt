/*
 * Declares the image operations that views call: loading a URL into an ImageView at a given size
 * with a drawable or color placeholders, optional rounded corners and gradient. It also covers
 * cancelling a load, showing a drawable resource and loading with a BlurHash placeholder.
 */
package se.tv4.tv4play.services.image

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import se.tv4.tv4play.services.image.impl.BlurHashWrapperImpl
import se.tv4.tv4play.services.image.trasforms.RoundedCornersTransformation

interface ImageLoader {
    /**
     * radius defaults to 0 and gradientParameters to null, so callers can leave out both.
     */
    fun loadImage(
        context: Context,
        url: String?,
        target: ImageView,
        width: Int,
        height: Int,
        placeholderId: Drawable?,
        cornerType: RoundedCornersTransformation.CornerType?,
        radius: Int = 0,
        gradientParameters: GradientParameters? = null,
    )

    fun loadImageWithColorPlaceholders(
        context: Context,
        url: String?,
        target: ImageView,
        width: Int,
        height: Int,
        placeholderStartColor: ColorDrawable?,
        placeholderEndColor: ColorDrawable?,
        enableGradient: Boolean
    )

    fun cancelImageLoad(
        target: ImageView,
        context: Context,
    )

    fun loadImageResource(context: Context, imageView: ImageView, drawableId: Int)

    fun loadBlurHash(
        context: Context,
        url: String?,
        blurHash: String?,
        placeHolderId: Int,
        target: ImageView,
        width: Int,
        height: Int,
        enableGradient: Boolean
    ): BlurHashWrapperImpl?
}
