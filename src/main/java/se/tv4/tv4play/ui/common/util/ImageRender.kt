/*
 * Wraps one lazily resolved ImageLoader with helpers that load images into ImageView targets at
 * the view's size. When a view has not been measured yet, the load is put off until the view's
 * next pre-draw pass, so real sizes are available. Null or empty URLs make every load helper do
 * nothing. The blurhash helper returns null in that case instead.
 */
package se.tv4.tv4play.ui.common.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.ViewTreeObserver
import android.widget.ImageView
import fi.welnevik.R
import org.koin.java.KoinJavaComponent
import se.tv4.tv4play.services.image.BlurHashWrapper
import se.tv4.tv4play.services.image.GradientParameters
import se.tv4.tv4play.services.image.ImageLoader
import se.tv4.tv4play.services.image.trasforms.RoundedCornersTransformation

object ImageRender {

    /**
     * The loader is looked up from Koin on first use, not when the object is created, so the
     * dependency graph must be ready before any helper is called.
     */
    private val lazyImageLoader: Lazy<ImageLoader> = lazy {
        KoinJavaComponent.get<ImageLoader>(ImageLoader::class.java)
    }

    private val imageLoader: ImageLoader
        get() = lazyImageLoader.value

    /**
     * Blurhash input for decodeBlurHash: an optional hash string plus an integer factor, both
     * passed straight to the loader.
     */
    data class BlurHashSpecs(
        val blurHashString: String?,
        val blurHashFactor: Int
    )

    fun loadResourceImage(context: Context, imageView: ImageView, resourceId: Int) {
        imageLoader.loadImageResource(context, imageView, resourceId)
    }

    /**
     * resize is forwarded as the loader's enableGradient flag. No placeholder colours are given.
     */
    fun loadImage(context: Context, imageView: ImageView, url: String?, resize: Boolean = true) {
        if (!url.isNullOrEmpty()) {
            if (imageView.measuredHeight != 0 && imageView.measuredWidth != 0) {
                imageLoader.loadImageWithColorPlaceholders(
                    context = context,
                    url = url,
                    target = imageView,
                    width = imageView.measuredWidth,
                    height = imageView.measuredHeight,
                    placeholderStartColor = null,
                    placeholderEndColor = null,
                    enableGradient = resize
                )
            } else if (imageView.measuredWidth > 0 && imageView.measuredHeight > 0) {
                imageLoader.loadImageWithColorPlaceholders(
                    context = context,
                    url = url,
                    target = imageView,
                    width = imageView.measuredWidth,
                    height = imageView.measuredHeight,
                    placeholderStartColor = null,
                    placeholderEndColor = null,
                    enableGradient = resize
                )
            } else {
                // The view has no measured size yet, so the load waits until the pre-draw pass,
                // when measurement has finished.
                imageView.viewTreeObserver.addOnPreDrawListener(
                    object : ViewTreeObserver.OnPreDrawListener {
                        override fun onPreDraw(): Boolean {
                            // The listener removes itself first, so the load fires only once even
                            // though pre-draw runs on every frame.
                            imageView.viewTreeObserver.removeOnPreDrawListener(this)
                            imageLoader.loadImageWithColorPlaceholders(
                                context = context,
                                url = url,
                                target = imageView,
                                width = imageView.measuredWidth,
                                height = imageView.measuredHeight,
                                placeholderStartColor = null,
                                placeholderEndColor = null,
                                enableGradient = resize
                            )
                            // Returning true lets the current draw go ahead rather than cancelling
                            // it.
                            return true
                        }
                    }
                )
            }
        }
    }

    /**
     * Returns null without calling the loader when blurHashUrl is null or empty. Otherwise it
     * returns the loader's wrapper. The measured width and height are passed as they stand, so
     * they are zero if the view is not measured yet.
     */
    fun decodeBlurHash(
        context: Context,
        imageView: ImageView,
        blurHashUrl: String?,
        blurHashSpecs: BlurHashSpecs
    ): BlurHashWrapper? {
        return if (!blurHashUrl.isNullOrEmpty()) {
            imageLoader.loadBlurHash(
                context,
                blurHashUrl,
                blurHashSpecs.blurHashString,
                blurHashSpecs.blurHashFactor,
                imageView,
                imageView.measuredWidth,
                imageView.measuredHeight,
                true
            )
        } else {
            null
        }
    }

    fun loadRoundedCorners(
        context: Context,
        view: ImageView,
        url: String?,
        placeholderParameters: Drawable? = null,
        cornerRadius: Int? = null,
        gradientParameters: GradientParameters? = null,
        cornerType: RoundedCornersTransformation.CornerType = RoundedCornersTransformation.CornerType.ALL
    ) {
        // cornerRadius is a dimension resource id, not a pixel count. Without it, the small corner
        // radius resource is used. The dimension is truncated to whole pixels, so 7.5px becomes 7.
        val cornerTransformationRadius =
            view.context.resources.getDimension(cornerRadius ?: R.dimen.corner_radius_small).toInt()

        if (!url.isNullOrEmpty()) {
            // The check uses the measured size, but the load passes the laid-out width and height.
            if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                imageLoader.loadImage(
                    context = context,
                    url = url,
                    target = view,
                    width = view.width,
                    height = view.height,
                    placeholderId = placeholderParameters,
                    cornerType = cornerType,
                    radius = cornerTransformationRadius,
                    gradientParameters = gradientParameters
                )
            } else {
                // Same deferral as in loadImage: wait for pre-draw, remove the listener, then load
                // once.
                view.viewTreeObserver.addOnPreDrawListener(
                    object : ViewTreeObserver.OnPreDrawListener {
                        override fun onPreDraw(): Boolean {
                            view.viewTreeObserver.removeOnPreDrawListener(this)
                            imageLoader.loadImage(
                                context = context,
                                url = url,
                                target = view,
                                width = view.width,
                                height = view.height,
                                placeholderId = placeholderParameters,
                                cornerType = cornerType,
                                radius = cornerTransformationRadius,
                                gradientParameters = gradientParameters
                            )
                            return true
                        }
                    }
                )
            }
        }
    }

    /** Cancels a pending load and empties the view. */
    fun clearImage(context: Context, view: ImageView) {
        // Cancelling before clearing stops a load that is still in flight from filling the view
        // again after it has been emptied.
        imageLoader.cancelImageLoad(view, context)
        view.setImageDrawable(null)
    }
}
