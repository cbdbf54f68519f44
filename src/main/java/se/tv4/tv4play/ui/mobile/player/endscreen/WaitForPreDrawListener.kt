package se.tv4.tv4play.ui.mobile.player.endscreen

import android.view.ViewTreeObserver
import android.widget.ImageView
import se.tv4.tv4play.domain.model.content.misc.ImageWithMeta
import se.tv4.tv4play.ui.common.util.ImageRender

/**
 * Waits for the pre draw event before loading the image, for when the view size is needed by the image loader.
 */
class WaitForPreDrawListener(
    private val observedView: ImageView,
    private val imageView: ImageView,
    private val image: ImageWithMeta?,
) : ViewTreeObserver.OnPreDrawListener {
    override fun onPreDraw(): Boolean {
        // The listener removes itself first so the image loads only once, on the first pre-draw.
        observedView.viewTreeObserver.removeOnPreDrawListener(this)
        ImageRender.decodeBlurHash(
            imageView.context,
            imageView,
            image?.url,
            ImageRender.BlurHashSpecs(image?.blurHash, MIN_BACKGROUND_IMAGE_SCALE)
        )
        // Returning true lets the current draw go ahead.
        return true
    }

    companion object {
        /**
         * This is the minimum scale for the blurhash placeholder, matching the value used when
         * loading directly.
         */
        private const val MIN_BACKGROUND_IMAGE_SCALE = 4
    }
}
