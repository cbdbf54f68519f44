/*
 * Loads remote images into ImageViews with Glide, fetching each one through an image proxy whose
 * base URL comes from the remote config cache. Every load method except loadImageResource first
 * checks that the context is a live Activity and returns without starting a request if it is not.
 * buildImageUri turns the caller's source and size into the proxy request. The blur-hash path
 * either shows a decoded hash while the full image loads or falls back to the colour-placeholder
 * load when no hash string is given.
 */
package se.tv4.tv4play.services.image.impl

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions

import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.services.image.GradientParameters
import se.tv4.tv4play.services.image.ImageLoader
import se.tv4.tv4play.services.image.trasforms.RoundedCornersTransformation

/**
 * placeholderResId is used as the error image for every proxied load.
 */
class GlideImageLoader(val placeholderResId: Int, configCache: RemoteConfigCache) : ImageLoader {

    val remoteConfigCache = configCache

    /**
     * Loads the image for [source] into [targetImageView], rounding the corners given by [type]
     * with [cornerRadius] and applying the gradient [parameters]
     */
    override fun loadImage(context: Context, source: String?, targetImageView: ImageView, width: Int, height: Int, placeholder: Drawable?, type: RoundedCornersTransformation.CornerType?, cornerRadius: Int, parameters: GradientParameters?) {

        if (isActivityAlive(context).not()) {
            return
        }

        // Resizing is always requested here, so the width reaches the proxy whenever both
        // dimensions are positive.
        val uriBuilder = buildImageUri(source, width, height, true)

        val imgContent = RequestOptions().apply {
            placeholder(placeholder)
            error(placeholderResId)
        }.let {
            // The corner rounding and the gradient parameters are applied by one transformation,
            // which the returned options carry into the request.
            val transform = RoundedCornersTransformation(cornerRadius, type, parameters)
            it.transform(transform)
        }


        // The new image fades in over 300 milliseconds instead of replacing the placeholder at
        // once.
        val drawableTransitionOptions = DrawableTransitionOptions().crossFade(300)

        Glide.with(context).load(uriBuilder.build()).error(placeholderResId).apply(imgContent).transition(drawableTransitionOptions).into(targetImageView)
    }

    override fun loadImageWithColorPlaceholders(context: Context, source: String?, targetImageView: ImageView, width: Int, height: Int, placeholder: ColorDrawable?, errorPlaceholder: ColorDrawable?, resize: Boolean) {
        if (isActivityAlive(context).not()) {
            return
        }

        // Passing resize as false keeps the width out of the request, even when the size is known.
        val uriBuilder = buildImageUri(source, width, height, resize)

        val imgContent = RequestOptions().apply {
            placeholder(placeholder)
            error(errorPlaceholder)
        }


        val drawableTransitionOptions = DrawableTransitionOptions().crossFade(300)

        Glide.with(context).load(uriBuilder.build()).error(placeholderResId).apply(imgContent).transition(drawableTransitionOptions).into(targetImageView)
    }

    /**
     * Cancels any pending image load for the given ImageView
     */
    override fun cancelImageLoad(targetImageView: ImageView, context: Context) {
        if (isActivityAlive(context).not()) {
            return
        }
        // This clears the view's current request through the same Activity-scoped Glide instance
        // that started the loads.
        Glide.with(context).clear(targetImageView)
    }

    override fun loadImageResource(context: Context, targetImageView: ImageView, resId: Int) {
        // This skips the Activity check because it loads a local resource rather than a proxied
        // URL.
        Glide.with(context).load(resId).into(targetImageView)
    }

    override fun loadBlurHash(context: Context, source: String?, blurString: String?, scale: Int, targetImageView: ImageView, width: Int, height: Int, resize: Boolean): BlurHashWrapperImpl? {

        if (isActivityAlive(context).not()) {
            return null
        }

        if(blurString != null){
            val uriBuilder = buildImageUri(source, width, height, resize)

            val bmHash = BlurHash(context, 20, 1.0f)

            val pendingRequestBuilder = Glide.with(context).load(uriBuilder.build())
            // A scale of zero would throw here. With a width of 400 and a scale of 10, the hash
            // decodes 40 pixels wide. Any width below the scale gives 0, and the image then loads
            // with no hash placeholder.
            val decodeWidth = width / scale
            val decodeHeight = height / scale
            val loadBitmapCallback: (RequestBuilder<Drawable>) -> Unit = { requestBuilder ->
                requestBuilder.error(placeholderResId).into(targetImageView)
            }


            // The blur hash is decoded at a reduced size and used as placeholder for the full image
            if(decodeWidth != 0 && decodeHeight != 0){
                bmHash.decode(blurString, decodeWidth, decodeHeight) { drawable ->
                    loadBitmapCallback(pendingRequestBuilder.placeholder(drawable))
                }
            } else {
                loadBitmapCallback(pendingRequestBuilder)
            }


            // The returned wrapper holds the BlurHash instance created for this load.
            return BlurHashWrapperImpl(bmHash)

        }else{
            // This path returns null, just as the dead-Activity case does.
            loadImageWithColorPlaceholders(context, source, targetImageView, width, height, null, null, resize)
        }

        return null

    }

    fun buildImageUri(source: String?, width: Int, height: Int, resize: Boolean): Uri.Builder {
        // The width parameter is only sent when resizing with a known size
        return if (resize && width > 0 && height > 0) {
            // appendQueryParameter encodes the source, so a full URL can be passed as the source
            // value.
            val builder = Uri.parse(remoteConfigCache.config.imageProxyUrl).buildUpon().appendQueryParameter("source", source)
            builder.appendQueryParameter("width", width.toString())
        } else {
            Uri.parse(remoteConfigCache.config.imageProxyUrl).buildUpon().appendQueryParameter("source", source)
        }
    }

    companion object {
        /**
         * Only an Activity that is neither finishing nor destroyed counts as alive. Any other
         * Context, such as the application context, returns false.
         */
        fun isActivityAlive(context: Context): Boolean {
            if (context is Activity) {
                if (!context.isDestroyed && !context.isFinishing) {
                    return true
                }
            }
            return false
        }
    }
}
