/*
 * Renders a 16:9 rounded card for an upcoming episode. An image fills the card, a vertical
 * gradient covers it, and a bottom-arranged column shows an optional logo above the description.
 * Inside the outer Box the layers stack in declaration order, so the gradient sits over the image
 * and the text over the gradient. The card holds no state and only reflects its three inputs.
 */
package se.tv4.tv4play.ui.common.player.endscreen.mobile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fi.welnevik.R
import se.tv4.tv4play.ui.common.widgets.image.ProxyImage

@Composable
fun UpcomingEpisodeImageCard(
    modifier: Modifier,
    imageUrl: String?,
    logoUrl: String?,
    upcomingEpisodeDescription: String
) {
    // Height follows width, so a card 320dp wide is 180dp tall. The clip rounds the corners of
    // every layer inside, including the image and the gradient.
    Box(
        modifier = modifier
            .aspectRatio(16f / 9f)
            .clip(shape = RoundedCornerShape(8.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        // A null imageUrl becomes an empty source through orEmpty.
        ProxyImage(
            modifier = Modifier
                .fillMaxSize(1f),
            contentDescription = "",
            source = imageUrl.orEmpty(),
        )

        // Blends from R.color.black_alpha_0 at the top to R.color.black_alpha_90 at the bottom,
        // lying behind the bottom-aligned logo and text.
        Box(
            modifier = Modifier
                .fillMaxSize(1f)
                .background(
                    Brush.verticalGradient(
                        0f to colorResource(id = R.color.black_alpha_0),
                        1f to colorResource(id = R.color.black_alpha_90)
                    )
                ),
            contentAlignment = Alignment.TopStart
        ) {

            Column(
                modifier = Modifier
                    .fillMaxHeight(1f),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.Start
            ) {
                // The logo is composed only when logoUrl is non-null and contains non-whitespace.
                // Because the column is bottom-arranged, the description stays at the bottom
                // either way.
                if (logoUrl.isNullOrBlank().not()) {
                    // fillMaxWidth comes before the padding, so the 24dp start inset is taken out
                    // of the 40% width rather than added to it.
                    ProxyImage(
                        modifier = Modifier
                            .fillMaxWidth(0.4f)
                            .align(Alignment.Start)
                            .padding(start = 24.dp),
                        source = logoUrl.orEmpty(),
                        contentDescription = ""
                    )
                }

                // The 24dp padding applies on all sides, which keeps the text off the card's
                // bottom edge and away from the logo above.
                Text(
                    text = upcomingEpisodeDescription,
                    modifier = Modifier
                        .padding(24.dp),
                    style = TextStyle(
                        fontSize = 14.sp,
                        color = colorResource(id = R.color.white_alpha_70)
                    )
                )
            }
        }
    }
}
