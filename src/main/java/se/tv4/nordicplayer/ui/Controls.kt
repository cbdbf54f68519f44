/*
 * Draws the touch player's control overlay in Compose. It also supplies the small buttons and the
 * proxied image loader that the overlay uses. LandscapeControls and PortraitControls both stack
 * the same layers: a top area with metadata and top buttons, centred play and scrub controls, and
 * a bottom column with the time bar and bottom buttons. Button and metadata content comes from the
 * Overrides receiver. Player flows such as isLive, canSeek and isRenderingVideo are collected with
 * the lifecycle to decide what shows. Clicks go back to the Player through play, pause and seek.
 */
package se.tv4.nordicplayer.ui

import android.content.res.Configuration
import android.net.Uri
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import fi.welnevik.R
import kotlinx.coroutines.launch
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.LanguageTracks
import se.tv4.nordicplayer.video.PlayVideo
import se.tv4.nordicplayer.ui.tv.ButtonsCaptureFocus

val DefaultSpacing = 20.dp

/**
 * Adapts the caller's named flags and focus targets to the overrides' BottomButtons. In CLIP mode
 * it returns before collecting any flow, so no bottom buttons are drawn.
 */
@Composable
fun RowScope.BottomButtons(
    player: Player,
    playFocusRequester: FocusRequester?,
    replayFocusRequester: FocusRequester?,
    nextFocusRequester: FocusRequester?,
    languageTracks: LanguageTracks?,
    buttonsCaptureFocus: ButtonsCaptureFocus?,
    selectLanguage: () -> Unit,
    hideControls: () -> Unit,
    secondActionEnabled: Boolean,
    firstActionEnabled: Boolean,
    overrides: Overrides,
) {
    // Clips show no bottom buttons
    if (LocalUiType.current == UiType.CLIP) return

    // The overrides receive the player's live flag under the name canTalkBack. Collecting it with
    // the lifecycle recomposes this call whenever isLive changes.
    val canTalkBack by player.isLive.collectAsStateWithLifecycle()
    // isVod is true whenever playback is not on a remote device.
    val isVod = !player.isRemote
    // Arguments are positional. The enabled flags go in as first-then-second, the reverse of this
    // function's parameter order. The eighth argument is always false.
    with(overrides) {
        BottomButtons(
            player,
            languageTracks,
            buttonsCaptureFocus,
            selectLanguage,
            hideControls,
            firstActionEnabled,
            secondActionEnabled,
            false,
            canTalkBack,
            isVod,
            playFocusRequester,
            replayFocusRequester,
            nextFocusRequester,
        )
    }
}

/**
 * Centres the bottom buttons in a row for the touch layouts. All three focus requesters and
 * buttonsCaptureFocus are passed as null. onFirstAction fills the selectLanguage slot and
 * onSecondAction fills the hideControls slot.
 */
@Composable
internal fun BottomButtonsMobile(
    languageTracks: LanguageTracks?,
    onFirstAction: () -> Unit,
    onSecondAction: () -> Unit,
    secondActionEnabled: Boolean,
    player: Player,
    overrides: Overrides,
    firstActionEnabled: Boolean,
) {
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {

        BottomButtons(
            player,
            null,
            null,
            null,
            languageTracks,
            null,
            onFirstAction,
            onSecondAction,
            secondActionEnabled,
            firstActionEnabled,
            overrides,
        )

    }
}

@Composable
fun ClosePlayerButton(
    closePlayer: () -> Unit,
    modifier: Modifier = Modifier
) {
    Button(
        onClick = closePlayer,
        modifier = modifier
    ) {
        PlayerIcon("sharp_arrow_back_24")
    }
}

/**
 * Loads a resized image through the proxy rather than from imageUrl directly. Uri.encode
 * percent-encodes the source so that any ? or & inside it cannot split the proxy's query.
 */
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun GlideImageProxy(
    imageUrl: String,
    imageWidth: Int,
    contentScale: ContentScale = ContentScale.Crop,
    modifier: Modifier = Modifier,
) {
    // imageWidth is sent as the width parameter and imageUrl as the source. For example, 600
    // yields width=600.
    val url = """https://imageproxy.example/?width=$imageWidth&source=${Uri.encode(imageUrl)}"""
    GlideImage(
        model = url,
        contentDescription = null,
        modifier = modifier,
        contentScale = contentScale
    )
}



/**
 * Draws the landscape overlay inside a 16:9 box that fills the height and is centred in the
 * screen. AdControls are always drawn. The top area, play controls, time bar and bottom buttons
 * appear only when isLive is true.
 */
@Composable
fun LandscapeControls(
    isLive: Boolean,
    videoState: State<PlayVideo?>,
    player: Player,
    isPlaying: Boolean,
    hideControls: () -> Unit,
    onFirstAction: () -> Unit,
    selectLanguage: () -> Unit,
    onSeekWhenDisabled: () -> Unit,
    languageTracks: LanguageTracks?,
    secondActionEnabled: Boolean,
    overrides: Overrides
) {
    val isClip = LocalUiType.current == UiType.CLIP
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {

        Box(
            modifier = Modifier
                .aspectRatio(16f / 9f)
                .fillMaxHeight(),
            contentAlignment = Alignment.TopStart
        ) {

            // isPhone is only true for a clip that is not in landscape orientation.
            val isPhone = isClip && LocalConfiguration.current.orientation != Configuration.ORIENTATION_LANDSCAPE
            // Paints a 72 dp strip across the top when the second action is enabled, except for
            // clips. Its height matches the default top padding of AdControls below.
            if (secondActionEnabled && !isClip) {
                Spacer(
                    Modifier
                        .fillMaxWidth()
                        .height(72.dp)
                        .background(
                            colorResource(R.color.ad_overlay_extension_color),
                            shape = RectangleShape
                        )
                )
            }

            // AdControls sit below the top band. The padding is 0 dp for a clip outside landscape,
            // 48 dp for a clip in landscape, and 72 dp for everything else.
            AdControls(
                player,
                modifier = Modifier
                    .fillMaxSize()
                    .padding(
                        top = when {
                            isPhone -> 0.dp
                            isClip -> 48.dp
                            else -> 72.dp
                        }
                    )
            )
            if (isLive) {
                TopArea(videoState, onFirstAction, overrides = overrides)
                PlayControls(
                    isPlaying,
                    player,
                    modifier = Modifier.fillMaxSize()
                )

                // The column pushes the time bar and buttons to the bottom edge, inset 4 dp at the
                // sides and 32 dp at the top and bottom.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = 4.dp, vertical = 32.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Bottom
                ) {
                    TimeBar(
                        player,
                        false,
                        onSeekWhenDisabled = onSeekWhenDisabled
                    )
                    // selectLanguage becomes the first action and hideControls the second. The
                    // first action is always disabled from here.
                    BottomButtonsMobile(
                        languageTracks,
                        selectLanguage,
                        hideControls,
                        secondActionEnabled,
                        player,
                        overrides,
                        firstActionEnabled = false,
                    )
                }
            }
        }
    }
}

@Composable
fun LiveIndicator(
    isActive: Boolean,
    modifier: Modifier = Modifier
) {
    // The on or off dot drawable follows isActive, with 8 dp padding added to the caller's
    // modifier.
    Image(
        painter = painterResource(id = if (isActive) R.drawable.ic_live_dot_on else R.drawable.ic_live_dot_off),
        modifier = modifier.padding(8.dp),
        contentDescription = null,

    )
}

@Composable
fun PlayButton(
    isPaused: Boolean,
    setPaused: (isPaused: Boolean) -> Unit,
    modifier: Modifier = Modifier ,
) {
    val icon = if (isPaused) R.drawable.oneui_icon_play_fill_40x40 else R.drawable.oneui_icon_pause_fill_40x40
    Button(

        onClick = { setPaused(isPaused) },
        modifier = modifier,
    ) {
        Icon(painter = painterResource(icon), contentDescription = null)
    }
}

/**
 * Draws nothing unless the player is rendering video. Otherwise it lays out rewind, play/pause and
 * forward in a centred row.
 */
@Composable
fun PlayControls(
    isPlaying: Boolean,
    player: Player,
    modifier: Modifier = Modifier,
) {
    val isVisible by player.isRenderingVideo.collectAsStateWithLifecycle()
    if (!isVisible) return

    val canSeek = player.canSeek.collectAsStateWithLifecycle().value
    val isLiveContent by player.isLive.collectAsStateWithLifecycle()
    val hasCast = player.isRemote

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
        modifier = modifier
    ) {
        // Positionally, the first flag makes a ScrubButton visible and clickable, and the second
        // picks the direction. This one is a back-10 button that shows only while the player can
        // seek.
        ScrubButton(
            canSeek,
            true,
            player = player
        )

        // The play button is hidden only for live content that cannot seek.
        if (!isLiveContent || canSeek) {
            // Passing !isPlaying means a stopped player shows play, and a click calls play().
            // While playing, a click calls pause().
            PlayButton(
                !isPlaying,
                { paused -> if (paused) player.play() else player.pause() },
                Modifier.padding(horizontal = 24.dp)
            )
        }

        // The forward button shows only when seeking is possible and playback is not remote.
        ScrubButton(
            canSeek && !hasCast,
            false,
            player
        )
    }
}

/**
 * Draws nothing unless isExpanded. When expanded, the top area hangs topBias below the parent's
 * top, the play controls are centred, and the bottom column sits bottomBias above the parent's
 * bottom.
 */
@Composable
fun PortraitControls(
    isExpanded: Boolean,
    videoState: State<PlayVideo?>,
    topBias: Dp,
    bottomBias: Dp,
    player: Player,
    isPlaying: Boolean,
    hideControls: () -> Unit,
    onFirstAction: () -> Unit,
    selectLanguage: () -> Unit,
    onSeekWhenDisabled: () -> Unit,
    languageTracks: LanguageTracks?,
    secondActionEnabled: Boolean,
    overrides: Overrides,
) {
    ConstraintLayout(modifier = Modifier.fillMaxSize()) {
        // One reference per layer, so each can be constrained to the parent on its own.
        val (topRef, controlsRef, bottomRef) = createRefs()
        if (isExpanded) {
            TopArea(
                videoState,
                onFirstAction,
                Modifier.constrainAs(topRef) { top.linkTo(parent.top, margin = topBias) },
                overrides
            )
            PlayControls(
                isPlaying,
                player,
                Modifier.constrainAs(controlsRef) { centerTo(parent) }
            )
            Column(
                modifier = Modifier.constrainAs(bottomRef) { bottom.linkTo(parent.bottom, margin = bottomBias) },
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                TimeBar(
                    player,
                    false,
                    onSeekWhenDisabled = onSeekWhenDisabled
                )
                BottomButtonsMobile(
                    languageTracks,
                    selectLanguage,
                    hideControls,
                    secondActionEnabled,
                    player,
                    overrides,
                    firstActionEnabled = false,
                )
            }
        }
    }
}

@Composable
fun RotateScreenButton(rotateScreen: (Boolean) -> Unit) {
    // When isPortrait() is true, the button offers the flip-to-landscape icon and passes true to
    // rotateScreen. Otherwise it offers flip-to-portrait and passes false.
    val shouldRotate: Boolean = isPortrait()
    val icon = if (shouldRotate) R.drawable.oneui_icon_flip_to_landscape_24x24 else R.drawable.oneui_icon_flip_to_portrait_24x24
    Button(
        onClick = { rotateScreen(shouldRotate) }
    ) {
        Icon(painter = painterResource(icon), contentDescription = null)
    }
}

/**
 * The first flag decides whether the button is shown and clickable. A false value makes it fully
 * transparent and inert, though it still takes up space. The second flag picks the direction: true
 * seeks back `seconds` and shows the back icon, false seeks forward and shows the forward icon.
 */
@Composable
fun ScrubButton(
    rewind: Boolean,
    enabled: Boolean,
    player: Player,
    modifier: Modifier = Modifier,
    seconds: Long = 10
) {
    // The flash level starts at 0 and is remembered across recompositions so a running fade
    // survives them.
    val alpha = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()

    // A click seeks first, then snaps the flash to 1 and fades it to 0. A click during a running
    // fade cancels that fade and starts again at full brightness.
    val onClick: () -> Unit = {
        player.seekBy(if (enabled) -seconds else seconds)
        scope.launch {
            alpha.snapTo(1f)
            alpha.animateTo(0f)
        }
    }
    ControlButton(
        onClick = if (rewind) onClick else null,
        modifier = modifier.alpha(if (rewind) 1f else 0f)
    ) {
        ScrubIcon(enabled, alpha,  seconds)
    }
}

/**
 * In portrait, the top buttons sit right-aligned above the metadata in a column. In landscape, the
 * metadata takes all width left over by the buttons on the same row.
 */
@Composable
fun TopArea(
    videoState: State<PlayVideo?>,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    overrides: Overrides = Overrides(),
) {
    val portrait = isPortrait()
    if (portrait) {
        Column(
            modifier = modifier.padding(horizontal = 8.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // TopButtons is resolved on the overrides receiver, which also gets the click
                // callback.
                with(overrides) { TopButtons(onClick) }
            }
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                MetadataDisplay(videoState, overrides)
            }
        }

    } else {
        Row(
            modifier = modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                modifier = Modifier.weight(1f, fill = true),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                MetadataDisplay(videoState, overrides)
            }
            with(overrides) { TopButtons(onClick) }
        }
    }
}

/** Shows the loaded video's metadata through [overrides]; nothing while no video is loaded. */
@Composable
fun ColumnScope.MetadataDisplay(
    playVideo: State<PlayVideo?>,
    overrides: Overrides,
) {
    // Returns early when either the PlayVideo or its videoPlayback is null. Otherwise it hands the
    // playback to the overrides' own MetadataDisplay.
    val videoPlayback = playVideo.value?.videoPlayback ?: return
    with(overrides) { MetadataDisplay(videoPlayback) }
}

/** Seeks [seconds] from the current position (negative seeks back). */
internal fun Player.seekBy(seconds: Long) {
    // Position is treated as milliseconds, and a null position counts as 0. For example, at 30000
    // ms seekBy(-10) seeks to 20000, while with no position seekBy(10) seeks to 10000.
    seek((position ?: 0L) + seconds * 1000L)
}

/** An icon button of the controls; a null [onClick] leaves it inert. */
@Composable
internal fun ControlButton(
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // IconButton needs a non-null click handler, so a null onClick becomes an empty lambda and
    // disables the button.
    IconButton(onClick = onClick ?: {}, enabled = onClick != null, modifier = modifier, content = content)
}

/** The 10 s rewind ([rewind] true) or forward icon; [flash] (0..1) lights it up after a click. */
@Composable
internal fun ScrubIcon(
    rewind: Boolean,
    flash: Animatable<Float, AnimationVector1D>,
    seconds: Long,
) {
    // The opacity runs from 1.0 at the peak of a flash down to 0.7 at rest; a flash of 0.5 gives
    // 0.85. The content description is the seconds count as text.
    Icon(
        painter = painterResource(if (rewind) R.drawable.ic_back_10_24 else R.drawable.ic_forward_10_24),
        contentDescription = "$seconds",
        modifier = Modifier.alpha(0.7f + 0.3f * flash.value),
    )
}
