/*
 * Chooses the artwork that the Cast framework shows and rewrites its URL to request it through an
 * image proxy, sized for where it will be displayed. `getImageUrl` picks an image from the
 * metadata and unwraps a URL that already points at the proxy. `onPickImage` then wraps it again
 * with a width taken from dimension resources.
 */
package se.tv4.cc3.cast

import android.content.Context
import android.graphics.Point
import android.net.Uri
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.common.images.WebImage
import fi.welnevik.R
import timber.log.Timber

class ImagePicker(
        val appContext: Context
) : com.google.android.gms.cast.framework.media.ImagePicker() {

    private val proxyUrl = "https://imageproxy.streaming.example/?source="

    /**
     * Uses the first image when there is only one or when the type is 0, otherwise the second.
     * Returns null when the metadata has no images.
     */
    private fun getImageUrl(metadata: MediaMetadata, type: Int): String? {
        val index = when (metadata.hasImages()) {
            false -> null
            else -> when {
                metadata.images.size == 1 || type == 0 -> metadata.images[0]
                else -> metadata.images[1]
            }
        }

        return index?.url?.let {
            // A URL already routed through the proxy is unwrapped to its `source` parameter, which
            // avoids wrapping it twice in `onPickImage`.
            when (it.toString().startsWith(proxyUrl)) {
                true -> it.getQueryParameter("source")
                else -> it.toString()
            }
        }
    }

    override fun onPickImage(mediaMetadata: MediaMetadata?, type: Int): WebImage? {
        mediaMetadata?.let {
            getImageUrl(it, type)?.let {
                // Types 1 and 2 get a square size from the notification dimension. All other types
                // take the dialog width and derive the height from it. For example, a width of 480
                // gives 480 / 1.778 = 269.97, truncated to 269.
                val imageSize = when (type) {
                    1, 2 ->
                        appContext.resources.getDimensionPixelSize(R.dimen.cast_notification_image_size).let { Point(it, it) }
                    else -> appContext.resources.getDimensionPixelSize(R.dimen.cast_dialog_image_width).let { Point(it, (it / 1.778).toInt()) }
                }

                // The source is URL-encoded so that its own query string stays inside the `source`
                // parameter. Only the width is sent to the proxy.
                val newImageUrl = proxyUrl + Uri.encode(it) + "&width=${imageSize.x}"
                Timber.d("NewImageUrl: ${imageSize.x}x${imageSize.y}  - $newImageUrl")
                return WebImage(Uri.parse(newImageUrl), imageSize.x, imageSize.y)
            }
        }
        return null
    }
}
