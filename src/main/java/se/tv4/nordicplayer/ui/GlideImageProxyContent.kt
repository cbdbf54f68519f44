package se.tv4.nordicplayer.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale

// Runs GlideImageProxy again with the captured arguments when its scope recomposes.
@Composable
internal fun GlideImageProxyContent(
    url: String,
    imageWidth: Int,
    contentScale: ContentScale,
    modifier: Modifier
) {
    GlideImageProxy(url, imageWidth, contentScale, modifier)
}
