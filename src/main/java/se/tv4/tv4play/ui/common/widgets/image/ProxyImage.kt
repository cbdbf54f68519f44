/*
 * Shows an image through an image proxy whose base URL comes from remote config, sized to the
 * composable's own first measured layout. The cache is looked up through Koin. The layout callback
 * stores the first non-zero pixel size in state, which recomposes the function. The function then
 * builds a URL from the base URL plus source, width and height query parameters and hands it to
 * GlideImage.
 */
package se.tv4.tv4play.ui.common.widgets.image

import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import org.koin.compose.LocalKoinScope
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun ProxyImage(
    source: String,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit,
    alignment: Alignment = Alignment.Center,
    contentDescription: String
) {
    val koin = LocalKoinScope.current
    // Keyed on the Koin scope, so the cache is fetched once per scope rather than on every
    // recomposition.
    val remoteConfigCache = remember(koin) { koin.get<RemoteConfigCache>() }

    // Size used for the proxy image request
    var width by remember { mutableStateOf(0f) }
    var height by remember { mutableStateOf(0f) }
    // hasSize latches the first non-zero measured size, so later layout passes never change the request URL
    // and never trigger a refetch.
    var hasSize by remember { mutableStateOf(false) }

    // Update the size used for proxy api request
    val imageModifier =
        modifier.onGloballyPositioned { coordinates ->
            if (!hasSize && (coordinates.size.width > 0 || coordinates.size.height > 0)) {
                // Sizes are layout pixels; writing these states schedules the recomposition that
                // builds the real URL.
                width = coordinates.size.width.toFloat()
                height = coordinates.size.height.toFloat()
                hasSize = true
            }
        }
    // Read on every recomposition, not remembered, so the URL is built from the config value
    // current at that time.
    val baseUrl = remoteConfigCache.config.imageProxyUrl

    val builder =
        Uri
            .parse(baseUrl)
            .buildUpon()
            .appendQueryParameter("source", source)

    // No request until a size is known
    val imageUrl =
        if (width == 0f && height == 0f) {
            ""
        } else {
            // Only positive dimensions are sent: a measured 300x0 box gives width=300.0 and no
            // height parameter.
            if (width > 0f) {
                builder.appendQueryParameter("width", width.toString())
            }
            if (height > 0f) {
                builder.appendQueryParameter("height", height.toString())
            }
            builder.build().toString()
        }

    GlideImage(
        model = imageUrl,
        contentDescription = contentDescription,
        modifier = imageModifier,
        alignment = alignment,
        contentScale = contentScale
    )
}
