/*
 * Builds a TV end-screen overlay that recommends an episode of another program above a shared
 * Footer. The Column inside the Box stacks content upward from the bottom-start corner. While
 * autoPlayCountDown is false, a 480 by 270 dp card appears above the Footer. The card holds the
 * recommendation image, a darkening gradient, a TextStripeView, the title, an EpisodeMetadata row
 * and a subtitle/episode line. While autoPlayCountDown is true, only the Footer is drawn, and its
 * hasNextEpisode follows the same flag.
 */
package se.tv4.tv4play.ui.common.player.endscreen.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import fi.welnevik.R
import se.tv4.tv4play.ui.common.player.endscreen.EpisodeMetadata
import se.tv4.tv4play.ui.common.player.endscreen.creditsOverlayModifier
import se.tv4.tv4play.ui.common.widgets.image.ProxyImage

@Composable
internal fun OtherProgramEpisodeRecommendation(
    programMessage: Int,
    nextEpisodeMessage: Int,
    autoplayMessage: Int,
    autoplaySeconds: Int?,
    thumbnailUrl: String?,
    thumbnailUrlRecommendations: String?,
    nextEpisodeTitle: String? = null,
    nextEpisodeDescription: String?,
    nextEpisodeTags: List<String>?,
    nextEpisodeDuration: Int?,
    nextEpisodeSubtitle: String? = null,
    nextEpisodeEpisodeNumber: Int? = null,
    autoPlayCountDown: Boolean,
    onOpenRecommendedTitlesClick: () -> Unit,
    onPlayNextEpisode: (Boolean) -> Unit,
) {
    Box(modifier = creditsOverlayModifier(autoPlayCountDown)) {
        // The subtitle and the formatted episode label are joined with joinToString's default ", "
        // separator. An episode number that is null, zero or negative is dropped. For example,
        // subtitle "Finale" with episode 3 gives "Finale, " plus the formatted label, and a null
        // subtitle with episode 0 gives an empty line. That empty Text is still laid out with its
        // padding.
        val episodeMetaData = listOfNotNull(
            nextEpisodeSubtitle,
            nextEpisodeEpisodeNumber?.takeIf { it > 0 }?.let {
                // takeIf and let are inline, so this composable stringResource call still runs
                // inside the composition.
                stringResource(
                    id = R.string.general__episode_number,
                    it,
                )
            },
        )
            .joinToString()

        Column(modifier = Modifier.align(Alignment.BottomStart)) {
            // The card is hidden during the autoplay countdown, which leaves only the Footer on
            // screen.
            if (!autoPlayCountDown) {
                // The rounded clip wraps both the image and the gradient Box, so their corners are
                // cut together.
                Box(
                    modifier = Modifier
                        .padding(start = 36.dp, bottom = 64.dp)
                        .clip(RoundedCornerShape(8.dp)),
                ) {
                    // The card uses thumbnailUrlRecommendations, while thumbnailUrl goes to the
                    // Footer as its imageUrl.
                    ProxyImage(
                        thumbnailUrlRecommendations.orEmpty(),
                        Modifier
                            .width(480.dp)
                            .height(270.dp),
                        contentDescription = "",
                    )

                    // Darkening gradient laid over the image behind the texts
                    val gradientModifier = Modifier
                        .width(480.dp)
                        .height(270.dp)
                        .background(
                            brush = Brush.verticalGradient(
                                colorStops = arrayOf(0.0f to Color.Transparent, 1.0f to Color(0xE5000000)),
                            ),
                        )
                    // Box draws children in order, so this same-sized gradient sits on top of the
                    // image and holds the texts.
                    Box(modifier = gradientModifier) {
                        // Arrangement.Bottom packs the texts against the bottom edge of the card,
                        // where the gradient is darkest.
                        Column(
                            modifier = Modifier.fillMaxHeight(),
                            verticalArrangement = Arrangement.Bottom,
                        ) {
                            // The factory builds the classic View once. With no update lambda,
                            // none of this function's parameters reach it.
                            AndroidView(
                                factory = { context -> TextStripeView(context) },
                                modifier = Modifier.padding(horizontal = 24.dp),
                            )

                            Text(
                                text = nextEpisodeTitle.orEmpty(),
                                modifier = Modifier
                                    .padding(start = 24.dp, top = 8.dp, end = 24.dp),
                                style = TextStyle(
                                    color = colorResource(id = R.color.white),
                                    fontSize = 28.sp,
                                ),
                            )

                            // The arguments map across names: the description becomes
                            // episodeRating, the tags become countries and the duration becomes
                            // numberOfSeasons.
                            EpisodeMetadata(
                                modifier = Modifier
                                    .padding(start = 24.dp, top = 8.dp, end = 24.dp)
                                    .wrapContentHeight(),
                                episodeRating = nextEpisodeDescription,
                                countries = nextEpisodeTags,
                                numberOfSeasons = nextEpisodeDuration,
                            )

                            Text(
                                text = episodeMetaData,
                                modifier = Modifier
                                    .padding(start = 24.dp, top = 8.dp, end = 24.dp, bottom = 24.dp),
                                style = TextStyle(
                                    color = colorResource(id = R.color.white_alpha_70),
                                    fontSize = 12.sp,
                                ),
                            )
                        }
                    }
                }
            }

            // hasCredits is always true here, and onOpenRecommendedTitlesClick is wired to
            // Footer's onShowCredits. programMessage fills the creditsMessage slot.
            Footer(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 36.dp,
                        bottom = 36.dp,
                        end = 36.dp,
                    ),
                creditsMessage = programMessage,
                nextEpisodeMessage = nextEpisodeMessage,
                autoplayMessage = autoplayMessage,
                autoplaySeconds = autoplaySeconds,
                autoPlayFormat = null,
                imageUrl = thumbnailUrl,
                hasCredits = true,
                hasNextEpisode = autoPlayCountDown,
                onShowCredits = onOpenRecommendedTitlesClick,
                onPlayNextEpisode = onPlayNextEpisode,
            )
        }
    }
}
