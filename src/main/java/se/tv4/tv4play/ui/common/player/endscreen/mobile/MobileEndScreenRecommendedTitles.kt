/*
 * Shows a swipeable full-screen end screen of recommended programs for phones and tablets.
 * MobileEndScreenRecommendedTitles builds a HorizontalPager with one page per recommendation. Each
 * page stacks a cropped background image, a dark gradient scrim, the header with the close action,
 * and a bottom column holding a RecommendedProgramCard and PageIndicator dots. The card turns one
 * asset into a logo or title, metadata and three buttons, and sends clicks back through the
 * callbacks passed in at the top level. One pager state is created at the top and handed to the
 * indicator, so the dots follow the swipe position.
 */
package se.tv4.tv4play.ui.common.player.endscreen.mobile

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fi.welnevik.R
import se.tv4.nordicplayer.ui.FocusItemList
import se.tv4.tv4play.ui.common.player.endscreen.EndScreenButton
import se.tv4.tv4play.ui.common.player.endscreen.MobileEndScreenRecommendationHeader
import se.tv4.tv4play.ui.common.player.endscreen.RecommendedProgramAsset
import se.tv4.tv4play.ui.common.player.endscreen.TargetPlatform
import se.tv4.tv4play.ui.common.player.endscreen.showRecommendationMetadata
import se.tv4.tv4play.ui.common.theme.NordicTheme
import se.tv4.tv4play.ui.common.widgets.image.ProxyImage

/**
 * Draws one dot per pager page. The current page's dot is 8dp and white, and every other dot is
 * 4dp and half-transparent white. Each dot also has 8dp padding, so the active slot is 24dp wide
 * and the others 20dp.
 */
@Composable
fun PageIndicator(
    modifier: Modifier,
    pagerState: PagerState,
) {
    Row(
        modifier = modifier.wrapContentSize(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With a page count of zero the loop never runs and the row stays empty.
        repeat(pagerState.pageCount) { iteration ->
            val color = if (pagerState.currentPage == iteration) {
                colorResource(id = R.color.white)
            } else {
                colorResource(id = R.color.white_alpha_50)
            }
            val size = if (pagerState.currentPage == iteration) {
                8f
            } else {
                4f
            }
            // Padding comes before clip and background, so the spacing stays outside the coloured
            // area. RoundedCornerShape(50) means 50 percent corners, which makes each square dot a
            // circle.
            Box(
                modifier = Modifier
                    .padding(8.dp)
                    .clip(RoundedCornerShape(50))
                    .background(color, RectangleShape)
                    .size(size.dp)
            )
        }
    }
}

/**
 * Lays out one recommendation: a logo image or a title, then metadata, a full-width play button,
 * and a row with the trailer and details buttons. Each button forwards the asset's ids to the
 * matching callback.
 */
@Composable
fun RecommendedProgramCard(
    modifier: Modifier,
    playLabel: Int,
    cdpLabel: Int,
    trailerLabel: Int,
    asset: RecommendedProgramAsset,
    onPlayAsset: (String) -> Unit,
    onPlayAssetTrailer: (trailerUrl: String, assetId: String?) -> Unit,
    onGoToCdp: (String) -> Unit,
) {
    Column(
        modifier = modifier,
    ) {
        // remember keeps the same three requesters across recompositions, so the buttons keep
        // their focus targets when the card redraws.
        val (playButtonFocusRequester, trailerButtonFocusRequester, watchLivebuttonFocusRequester) =
            remember { FocusRequester.createRefs() }
        // The same list of all three requesters is given to every button, so each button knows its
        // neighbours.
        val focusItemList =
            FocusItemList(playButtonFocusRequester, trailerButtonFocusRequester, watchLivebuttonFocusRequester)
        // A blank logo URL falls back to the plain title in 32sp bold white text.
        if(asset.logoImageUrl.isNotBlank()) {
            ProxyImage(
                source = asset.logoImageUrl,
                modifier = Modifier
                    .fillMaxWidth(.8f)
                    .align(Alignment.CenterHorizontally),
                contentDescription = "",
            )
        } else {
            Text(
                text = asset.title,
                modifier = Modifier
                    .fillMaxWidth(1f)
                    .align(Alignment.CenterHorizontally),
                style = TextStyle(
                    color = colorResource(id = R.color.white),
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Bold,
                ),
                textAlign = TextAlign.Center,
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
        showRecommendationMetadata(Modifier.fillMaxWidth(1f), asset)
        Spacer(modifier = Modifier.height(12.dp))

        // Play sends asset.assetId and is the only button marked selected.
        EndScreenButton(
            labelRes = playLabel,
            onClick = { onPlayAsset(asset.assetId) },
            focusRequester = playButtonFocusRequester,
            focusItemList = focusItemList,
            modifier = Modifier.fillMaxWidth(1f),
            iconRes = R.drawable.ic_play_24dp,
            selected = true,
        )
        Spacer(modifier = Modifier.height(8.dp))
        // A null or blank trailer URL disables the trailer button. orEmpty in its click handler
        // only turns null into an empty string for the callback's non-null parameter.
        val isTrailerAvailable = !asset.trailerUrl.isNullOrBlank()

        // Both buttons use weight 1f, so they split the width left after the 8dp spacer equally.
        Row {
            EndScreenButton(
                labelRes = trailerLabel,
                onClick = { onPlayAssetTrailer(asset.trailerUrl.orEmpty(), asset.assetId) },
                focusRequester = trailerButtonFocusRequester,
                focusItemList = focusItemList,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                iconRes = R.drawable.ic_movies,
                enabled = isTrailerAvailable,
            )
            Spacer(modifier = Modifier.width(8.dp))
            // This button sends primaryAssetId rather than assetId.
            EndScreenButton(
                labelRes = cdpLabel,
                onClick = { onGoToCdp(asset.primaryAssetId) },
                focusRequester = watchLivebuttonFocusRequester,
                focusItemList = focusItemList,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
            )
        }
    }
}

/**
 * Entry point that wires the pager, theme, orientation and platform rules around the per-page card
 * and dots.
 */
@Composable
fun MobileEndScreenRecommendedTitles(
    targetPlatform: TargetPlatform,
    playLabel: Int,
    cdpLabel: Int,
    trailerLabel: Int,
    recommendedPrograms: List<RecommendedProgramAsset>,
    onClose: () -> Unit,
    onPlayAsset: (String) -> Unit,
    onPlayAssetTrailer: (trailerUrl: String, assetId: String?) -> Unit,
    onGoToCdp: (String) -> Unit,
    onItemSelected: (id: String) -> Unit = {},
) {
    // Reading LocalConfiguration makes a rotation recompose this screen, which switches the
    // background image and the card width.
    val isLandscape =
        LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    NordicTheme(targetPlatform) {
        // The page count lambda reads the list size, so an empty list gives a pager with no pages.
        // In that case nothing but the empty Box is drawn.
        val pagerState = rememberPagerState(
            pageCount = {
                recommendedPrograms.size
            })
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            HorizontalPager(state = pagerState) { page ->
                val asset = recommendedPrograms[page]
                // This call runs in the page's composition body, not in a click handler. It is
                // invoked whenever this page is composed or recomposed.
                onItemSelected(asset.assetId)

                Box(modifier = Modifier.fillMaxSize()) {
                    // Landscape uses the 16x9 image and portrait the 2x3 one. Crop fills the
                    // screen and trims the overflow.
                    ProxyImage(
                        source = if (isLandscape) asset.background16x9ImageUrl else asset.background2x3ImageUrl,
                        modifier = Modifier
                            .fillMaxSize(),
                        contentScale = ContentScale.Crop,
                        contentDescription = "",
                    )

                    // The gradient is 80 percent black at the top and bottom edges and 20 percent
                    // black between 25 and 75 percent of the height. This keeps the header and the
                    // card readable over any image.
                    Box(modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                0.00f to colorResource(id = R.color.black_alpha_80),
                                0.25f to colorResource(id = R.color.black_alpha_20),
                                0.75f to colorResource(id = R.color.black_alpha_20),
                                1.00f to colorResource(id = R.color.black_alpha_80)
                            )
                        ))

                    // Composed after the image and scrim so it draws on top of them.
                    MobileEndScreenRecommendationHeader(onClose)

                    // The column sits at the bottom. Its content is end-aligned in landscape or on
                    // tablets, and centred only on a portrait phone.
                    Column(
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .fillMaxWidth(1f),
                        horizontalAlignment = if (isLandscape || targetPlatform == TargetPlatform.TABLET)
                            Alignment.End else Alignment.CenterHorizontally,
                    ) {

                        // Picks the card's share of the screen width. For example, a tablet in
                        // portrait gives 0.5, so the card spans half the width. The else branch is
                        // reached only for TargetPlatform values other than PHONE and TABLET.
                        val width = when {
                            targetPlatform == TargetPlatform.PHONE && !isLandscape -> 1f
                            targetPlatform == TargetPlatform.TABLET && !isLandscape -> .5f
                            targetPlatform == TargetPlatform.TABLET && isLandscape -> .4f
                            targetPlatform == TargetPlatform.PHONE && isLandscape -> .5f
                            else -> .4f
                        }

                        RecommendedProgramCard(
                            modifier = Modifier
                                .fillMaxWidth(width)
                                .padding(start = 8.dp, end = 8.dp),
                            playLabel = playLabel,
                            cdpLabel = cdpLabel,
                            trailerLabel = trailerLabel,
                            asset = asset,
                            onPlayAsset = onPlayAsset,
                            onPlayAssetTrailer = onPlayAssetTrailer,
                            onGoToCdp = onGoToCdp,
                        )

                        // The indicator is composed inside each page, so it moves with the page
                        // content while reading the shared pagerState.
                        Spacer(modifier = Modifier.height(12.dp))

                        // Version with dots
                        PageIndicator(
                            pagerState = pagerState,
                            modifier = Modifier.fillMaxWidth(1f)
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                    }
                }
            }
        }
    }
}
