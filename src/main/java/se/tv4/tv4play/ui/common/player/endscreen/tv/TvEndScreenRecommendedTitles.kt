/*
 * Shows recommended programs as a full-screen TV carousel that the user navigates by hand. Each
 * item shows a background image, a trailer view that fades in while the trailer player reports
 * PLAYING, a gradient, a title or logo, metadata, a description, and Play and Info buttons. Any
 * asset not yet marked as handled starts its trailer 5 seconds after it is composed. The key-event
 * flow lets Back stop the trailer and mark the active asset as handled, so its trailer is not
 * scheduled again. The carousel's focus is tracked so that, while it is focused, the Play button
 * requests focus once it has been placed.
 */
package se.tv4.tv4play.ui.common.player.endscreen.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import fi.welnevik.R
import android.view.KeyEvent
import android.view.ViewGroup
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.Carousel
import androidx.tv.material3.CarouselDefaults
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.rememberCarouselState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import se.tv4.nordicplayer.ui.CustomKeyEvent
import se.tv4.tv4play.ui.common.player.endscreen.EndScreenButton
import se.tv4.tv4play.ui.common.player.endscreen.showRecommendationMetadata
import se.tv4.tv4play.ui.common.player.endscreen.RecommendedProgramAsset
import se.tv4.tv4play.ui.common.player.endscreen.TargetPlatform
import se.tv4.tv4play.ui.common.player.trailer.TrailerPlayer
import se.tv4.tv4play.ui.common.player.trailer.TrailerPlayerState
import se.tv4.tv4play.ui.common.theme.NordicTheme
import se.tv4.tv4play.ui.common.widgets.image.ProxyImage
import se.tv4.tv4play.ui.common.widgets.snackbar.NordicSnackbar
import timber.log.Timber

// Indicator dot, dimmed unless selected
internal val recommendedTitlesLambda: @Composable (Boolean) -> Unit = { selected ->
    val white = colorResource(id = R.color.white)
    val whiteAlpha50 = colorResource(id = R.color.white_alpha_50)
    Box(
        modifier = Modifier
            .size(size = 8.dp)
            .background(
                color = if (!selected) whiteAlpha50
                else white,
                shape = CircleShape
            )
    )
}

/**
 * State for recommended titles in endscreen
 *
 * @param targetPlatform platform abstraction
 * @param onPlay Action when user clicks play button for recommendation
 * @param onInfo Action when user clicks info button for recommendation
 * @param recommendedPrograms Recommended programs
 */
@OptIn(ExperimentalTvMaterial3Api::class)
@Composable
fun TvEndScreenRecommendedTitles(
    targetPlatform: TargetPlatform,
    firstIndex: Int,
    selectedIndex: Int,
    recommendedPrograms: List<RecommendedProgramAsset>,
    showHint: Boolean = false,
    onPlay: (asset: RecommendedProgramAsset) -> Unit = {},
    onPlayAssetTrailer: (url: String, assetId: String) -> Unit,
    onInfo: (asset: RecommendedProgramAsset) -> Unit = {},
    onHintShown: () -> Unit = {},
    trailerPlayer: TrailerPlayer? = null,
    trailerFlow: Flow<CustomKeyEvent>? = null,
    onAssetChanged: (assetId: String) -> Unit = {},
) {
    // Attached to the Carousel. The trailer effect requests focus through it before each 5-second
    // countdown.
    val focusRequester = remember { FocusRequester() }
    // This is a plain remembered set, not snapshot state, so adding an id does not recompose
    // anything. It is only consulted the next time an item composes, and it lasts as long as this
    // composable stays in composition.
    val processedAssetIds = remember { mutableSetOf<String>() }
    // Both values are null when no trailerPlayer is given. The trailer overlay then stays hidden,
    // because null never equals PLAYING.
    val trailerPlayerView = trailerPlayer?.playerView?.collectAsStateWithLifecycle()
    val trailerPlayerState = trailerPlayer?.playerState?.collectAsStateWithLifecycle()
    // Written by the Carousel's focus callback and read when the Play button is built.
    val hasFocus = remember { mutableStateOf(false) }
    // activeItemIndex is shared by the Back handler, the indicator row and the per-item active
    // check.
    val carouselState = rememberCarouselState()
    val localView = LocalView.current
    // Resolved here during composition, because the effect below cannot call the composable
    // stringResource.
    val snackbarMessage = stringResource(R.string.player__endscreen__navi__description)

    // The constant key means this collector starts once on entry and is not restarted if
    // trailerFlow changes. collectLatest cancels a still-running handler when a newer key event
    // arrives.
    LaunchedEffect(null) {
        trailerFlow?.collectLatest { event ->
            Timber.d("User pressed key ${event.keyCode}")

            // Back stops the trailer and marks the shown asset as handled
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                trailerPlayer?.stop()
                // The handled asset is the one currently shown. For example, active index 2 adds
                // the third program's assetId to processedAssetIds.
                val index = carouselState.activeItemIndex
                val selectedAsset = recommendedPrograms[index]
                processedAssetIds.add(selectedAsset.assetId)
            }
        }
    }

    // With a constant key, showHint is read only once, when the effect starts. A later change of
    // showHint does not bring the hint up again.
    LaunchedEffect(null) {
        if (showHint) {
            NordicSnackbar(localView).showSnackbar(
                title = snackbarMessage,
                icon = R.drawable.ic_remote_left_right,
            )

            // Called after the showSnackbar call, so the caller can record that the hint was
            // shown.
            onHintShown()
        }
    }

    NordicTheme(platform = targetPlatform) {
        // An auto-scroll duration of Long.MAX_VALUE means items change only by user navigation.
        // Both directions use a 1000 ms cross-fade. Indicator dots are fully white when active and
        // 30% white otherwise.
        Carousel(
            itemCount = recommendedPrograms.size,
            modifier = Modifier
                .fillMaxSize()
                .focusRequester(focusRequester)
                .onFocusChanged {
                    // Stores it.isFocused, which the button column uses to decide whether the Play
                    // button should grab focus.
                    hasFocus.value = it.isFocused
                },
            carouselState = carouselState,
            autoScrollDurationMillis = Long.MAX_VALUE,
            contentTransformEndToStart = ContentTransform(fadeIn(tween(1000)), fadeOut(tween(1000))),
            contentTransformStartToEnd = ContentTransform(fadeIn(tween(1000)), fadeOut(tween(1000))),
            carouselIndicator = {
                CarouselDefaults.IndicatorRow(
                    itemCount = recommendedPrograms.size,
                    activeItemIndex = carouselState.activeItemIndex,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(16.dp),
                    indicator = { isActive ->
                        Box(
                            modifier = Modifier
                                .size(8.dp)
                                .background(
                                    color = if (isActive) Color.White else Color.White.copy(alpha = 0.3f),
                                    shape = CircleShape,
                                ),
                        )
                    },
                )
            },
        ) { index ->
            val asset = recommendedPrograms[index]

            // When the active asset changes, call the parent callback once for it
            if (index == carouselState.activeItemIndex) {
                // Keyed by assetId, so onAssetChanged runs once per asset while its item stays
                // composed as the active one. It runs again if the item is composed anew as
                // active.
                LaunchedEffect(asset.assetId) {
                    onAssetChanged(asset.assetId)
                }
            }

            // Assets whose ids are in processedAssetIds get no autoplay. Every other asset
            // schedules its trailer.
            if (!processedAssetIds.contains(asset.assetId)) {
                // If this item leaves composition during the 5-second delay, the effect is
                // cancelled and no trailer starts. The same happens if the assetId key changes.
                LaunchedEffect(asset.assetId) {
                    // Stops any trailer still playing from the previous item before the new
                    // countdown begins.
                    trailerPlayer?.stop()

                    focusRequester.requestFocus()

                    delay(5000)
                    // Use trailerUrl for trailers
                    asset.trailerUrl?.let {
                        trailerPlayer?.play(it, muted = false)
                        // The callback receives primaryAssetId, not the assetId used for tracking.
                        // It is called only when trailerUrl is non-null.
                        onPlayAssetTrailer(it, asset.primaryAssetId)
                    }
                }
            }

            // Carousel item
            Box(
                modifier = Modifier
                    .fillMaxSize(),
                contentAlignment = Alignment.TopStart,
            ) {
                // Fills the whole item and sits beneath the trailer view, the gradient and the
                // text.
                ProxyImage(
                    source = asset.background16x9ImageUrl,
                    modifier = Modifier.fillMaxSize(),
                    contentDescription = "",
                )

                AnimatedVisibility(
                    visible = trailerPlayerState?.value == TrailerPlayerState.PLAYING,
                    enter = fadeIn(),
                    exit = fadeOut(),
                ) {
                    // The factory runs once per AndroidView instance. checkNotNull throws if the
                    // player has no view at that moment, so a view must be published before the
                    // state reaches PLAYING. During the cross-fade the item left still holds the
                    // shared view, so it is taken out of its old parent first.
                    AndroidView(
                        factory = { _ ->
                            checkNotNull(trailerPlayerView?.value).also { (it.parent as? ViewGroup)?.removeView(it) }
                        },
                        modifier = Modifier
                            .fillMaxSize(),
                    )
                }

                // Gradient overlay darkening the image
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                0.0f to colorResource(R.color.black_alpha_20),
                                1.0f to colorResource(R.color.black_alpha_80),
                            ),
                        ),
                )

                // The column covers the left half of the item, and its content is stacked from the
                // bottom edge.
                Column(
                    modifier = Modifier
                        .fillMaxWidth(0.5f)
                        .fillMaxHeight()
                        .padding(start = 40.dp, bottom = 32.dp),
                    verticalArrangement = Arrangement.Bottom,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // When the logo URL is blank, the title is drawn as text. Otherwise the logo
                    // is drawn at 50% of the column's height and 80% of its width.
                    if (asset.logoImageUrl.isBlank()) {
                        Text(
                            text = asset.title,
                            modifier = Modifier
                                .fillMaxWidth()
                                .align(Alignment.CenterHorizontally),
                            style = TextStyle(
                                color = colorResource(R.color.white),
                                fontSize = 32.sp,
                                fontWeight = FontWeight.Bold,
                            ),
                            textAlign = TextAlign.Left,
                        )
                    } else {
                        ProxyImage(
                            source = asset.logoImageUrl,
                            modifier = Modifier
                                .fillMaxHeight(0.5f)
                                .fillMaxWidth(0.8f),
                            contentDescription = "",
                            alignment = Alignment.BottomStart,
                        )
                    }

                    Spacer(modifier = Modifier.height(16.dp))

                    // Metadata sits between two 16 dp spacers, separating it from the title or
                    // logo above and the description below.
                    showRecommendationMetadata(
                        modifier = Modifier.wrapContentWidth(),
                        recommendedProgram = asset,
                    )
                    Spacer(modifier = Modifier.height(16.dp))

                    Text(
                        text = asset.description,
                        style = TextStyle(
                            color = colorResource(R.color.white),
                            fontSize = 12.sp,
                        ),
                    )

                    // The buttons take 45% of the left column's width, so about 22% of the item.
                    Column(
                        modifier = Modifier.fillMaxWidth(0.45f),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // The focus modifier exists only while hasFocus is true. Because remember
                        // is inside the branch, a new requester is created each time the branch is
                        // entered again.
                        val buttonImmediateRequester =
                            if (hasFocus.value) {
                                val btnImmediateRequester = remember { FocusRequester() }
                                // The requester must be attached before onFirstGainingVisibility
                                // calls requestFocus through it.
                                Modifier
                                    .focusRequester(btnImmediateRequester)
                                    .onFirstGainingVisibility { btnImmediateRequester.requestFocus() }
                            } else {
                                Modifier
                            }

                        Spacer(modifier = Modifier.height(12.dp))

                        // Play passes this item's asset to onPlay.
                        EndScreenButton(
                            firstIndex,
                            onClick = { onPlay(asset) },
                            modifier = buttonImmediateRequester
                                .fillMaxWidth(),
                            iconRes = R.drawable.ic_play_24dp,
                        )

                        Spacer(modifier = Modifier.height(8.dp))

                        // Info passes this item's asset to onInfo. Only the Play button receives
                        // the focus modifier.
                        EndScreenButton(
                            selectedIndex,
                            onClick = { onInfo(asset) },
                            modifier = Modifier
                                .fillMaxWidth(),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Runs [onGainingVisibility] once the modified element has been placed.
 */
@Composable
private fun Modifier.onFirstGainingVisibility(onGainingVisibility: () -> Unit): Modifier {
    // The flag starts false for each composition of the modified element.
    val isVisible = remember { mutableStateOf(false) }
    // Keyed on the flag, so the effect runs again when the flag changes. The change from false to
    // true calls onGainingVisibility exactly once.
    LaunchedEffect(isVisible.value) {
        if (isVisible.value) {
            onGainingVisibility()
        }
    }
    // Later placements set the flag to true again, which is no change of value. The effect
    // therefore does not rerun and focus is not requested a second time.
    return onPlaced { isVisible.value = true }
}
