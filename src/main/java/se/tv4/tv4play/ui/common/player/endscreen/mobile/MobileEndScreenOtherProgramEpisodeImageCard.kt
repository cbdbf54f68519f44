/*
 * Draws a rounded episode card with an aspect ratio of 1.78: the episode image, then a vertical
 * gradient overlay, then a bottom-aligned column with the title, an EpisodeMetadata row and a
 * season/episode line. A Material circular progress indicator is layered over all of it at the
 * top-left corner. Only the Composable takes input, and it reads string and colour resources from
 * R.
 */
package se.tv4.tv4play.ui.common.player.endscreen.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView

import com.google.android.material.progressindicator.CircularProgressIndicator

import fi.welnevik.R

import se.tv4.tv4play.ui.common.player.endscreen.EpisodeMetadata
import se.tv4.tv4play.ui.common.widgets.image.ProxyImage

@Composable
fun episodeImageCard(
    modifier: Modifier,
    imageUrl: String,
    title: String? = null,
    subtitle: String,
    tags: List<String>,
    episodeDuration: Int?,
    seasonLabel: String? = null,
    episodeNumber: Int? = null
) {
    // A null or non-positive number gives null, so no episode text is shown; for example, 3 is
    // formatted through the general__episode_number resource.
    val episodeString = episodeNumber
        ?.takeIf { it > 0 }
        ?.let { stringResource(R.string.general__episode_number, it) }

    // Nulls are dropped and the rest are joined with the default ", " separator; if both parts are
    // null the line is an empty string.
    val metaInformation = listOfNotNull(seasonLabel, episodeString).joinToString()
    // Clipping the outer Box makes the rounded corners cut the image, the overlay and the spinner
    // alike.
    Box(
        modifier
            .aspectRatio(1.78f)
            .clip(RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.TopStart,
    ) {
        // The image is drawn first so the gradient Box that follows paints over it.
        ProxyImage(imageUrl, Modifier.fillMaxWidth(1f), contentDescription = "")
        Box(
            Modifier.fillMaxWidth(1f)
                .background(
                    Brush.verticalGradient(
                        0f to colorResource(R.color.black_alpha_0),
                        1f to colorResource(R.color.black_alpha_90)
                    )
                ),

            contentAlignment = Alignment.TopStart,
        ) {
            // Bottom arrangement pushes the three text rows to the bottom of the overlay, where
            // the gradient ends on its darker colour.
            Column(Modifier.fillMaxSize(1f), verticalArrangement = Arrangement.Bottom, horizontalAlignment = Alignment.Start) {
                Text(text = title ?: "", modifier = Modifier.padding(start = 24.dp, end = 24.dp), style = TextStyle(color = colorResource(id = R.color.white), fontSize = 24.sp))
                // Arguments are passed through unchanged under EpisodeMetadata's own parameter
                // names.
                EpisodeMetadata(modifier = Modifier
                    .padding(start = 24.dp, end = 24.dp, top = 8.dp)
                    .wrapContentWidth(),
                    episodeRating = subtitle,
                    countries = tags,
                    numberOfSeasons = episodeDuration)
                Text(text = metaInformation, modifier = Modifier.padding(start = 24.dp, end = 24.dp, top = 8.dp, bottom = 24.dp), style =  TextStyle(color = colorResource(id = R.color.white_alpha_70), fontSize = 14.sp))


            }
        }

        // Declared last in the Box, so the wrapped View is drawn above the image and overlay.
        AndroidView(
            factory = {
                CircularProgressIndicator(it)
            },
            modifier = Modifier.align(Alignment.TopStart)
        )
    }
}
