/*
 * Builds the TV end-screen overlay for the upcoming episode. With no credits, it stacks a 480×270
 * dp poster card above a footer; the card carries a darkening gradient, an optional logo and the
 * episode description. With credits, only the footer is drawn. Everything is anchored to the
 * bottom-left of a box whose modifier comes from creditsOverlayModifier(hasCredits). The footer
 * receives the messages, countdown and callbacks, with an empty string, null and false passed in
 * fixed positions.
 */
package se.tv4.tv4play.ui.common.player.endscreen.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import se.tv4.tv4play.ui.common.player.endscreen.creditsOverlayModifier
import se.tv4.tv4play.ui.common.widgets.image.ProxyImage

/** End screen recommendation UI cards for upcoming episode for series in autoplay mode for tv */
@Composable
internal fun UpcomingEpisodeRecommendation(
    creditsMessage: Int,
    titlesMessage: Int,
    countdownMessage: Int,
    countdownSeconds: Int,
    imageUrl: String?,
    logoErrorUrl: String?,
    upcomingEpisodeDescription: String,
    hasCredits: Boolean,
    onShowCreditsClick: () -> Unit,
    onOpenRecommendedTitles: (Boolean) -> Unit,
) {
    // Only this outer box's modifier changes with hasCredits. The inner column is aligned to its
    // bottom start, so the footer stays on the bottom edge whether or not the poster card is
    // drawn.
    Box(
        modifier = creditsOverlayModifier(hasCredits),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            modifier = Modifier.align(Alignment.BottomStart),
            horizontalAlignment = Alignment.Start,
        ) {
            // Show the episode poster when there are no credits
            if (!hasCredits) {
                // Padding comes before clip, so the 36 dp start and 64 dp bottom margins lie
                // outside the 8 dp rounded corners. The clip then rounds both the poster and the
                // gradient layered inside this box.
                Box(
                    modifier = Modifier
                        .padding(start = 36.dp, bottom = 64.dp)
                        .clip(RoundedCornerShape(8.dp)),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // A null imageUrl is passed on as an empty source through orEmpty. The image
                    // is fixed at 480×270 dp, the same size as the gradient box drawn over it.
                    ProxyImage(
                        source = imageUrl.orEmpty(),
                        modifier = Modifier.width(480.dp).height(270.dp),
                        contentDescription = "",
                    )

                    // Because it is declared after the image, this box draws on top of it. The
                    // vertical gradient runs from Color(0), transparent, at the top to ARGB
                    // 0xE5000000 at the bottom. That is black at 229/255 alpha, about 90%, which
                    // darkens the area behind the text.
                    Box(
                        modifier = Modifier.width(480.dp).height(270.dp)
                            .background(
                                Brush.verticalGradient(
                                    0f to Color(0),
                                    1f to Color(0xE5000000),
                                ),
                            ),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Filling the full 270 dp height with a bottom arrangement pushes the logo
                        // and description down into the darkest part of the gradient.
                        Column(
                            modifier = Modifier.fillMaxHeight(1f),
                            verticalArrangement = Arrangement.Bottom,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // Show the logo if we have one
                            if (!logoErrorUrl.isNullOrBlank()) {
                                // This branch runs only when logoErrorUrl has non-blank text, so
                                // the orEmpty fallback never takes effect here. fillMaxSize(0.5f)
                                // caps the logo at half the card, 240×135 dp, before the 24 dp
                                // start padding is applied.
                                ProxyImage(
                                    source = logoErrorUrl.orEmpty(),
                                    modifier = Modifier.fillMaxSize(0.5f)
                                        .padding(start = 24.dp),
                                    alignment = Alignment.TopStart,
                                    contentDescription = "",
                                )
                            }

                            // Description
                            Text(
                                modifier = Modifier.padding(24.dp),
                                text = upcomingEpisodeDescription,
                                style = TextStyle(
                                    color = Color(0xB2FFFFFF),
                                    fontSize = 12.sp,
                                ),
                            )
                        }
                    }
                }
            }

            // Footer
            Footer(
                Modifier.fillMaxWidth().padding(start = 36.dp, top = 0.dp, end = 36.dp, bottom = 36.dp),
                creditsMessage,
                titlesMessage,
                countdownMessage,
                countdownSeconds,
                "",
                null,
                hasCredits,
                false,
                onShowCreditsClick,
                onOpenRecommendedTitles,
            )
        }
    }
}
