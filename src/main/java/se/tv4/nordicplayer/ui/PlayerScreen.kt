/*
 * Composables that build the video player screen on top of a Player, reading its flows (playVideo,
 * languageTracks, adState, pauseAd) through lifecycle-aware collection so the UI recomposes as
 * they emit. PlayerScreen applies a dark MaterialTheme with typography from the given font family
 * and passes a seeking-restriction state into PlayerScreenContent. VideoArea draws the video, or a
 * still image when playback is remote, with an ad label, pause ad, overlay and portrait custom
 * content stacked over it. AutoHidingPlayerControls wraps PlayerControls in a touch overlay that
 * hides after a delay and can open a language selector. HandleCustomKeyEvents feeds key-up events
 * from the host into the player, keeping one collection alive per set of keys.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import fi.welnevik.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import se.tv4.nordicplayer.ui.tv.getKeyMessageResource
import se.tv4.nordicplayer.ui.tv.handleKeyUp
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.LanguageTrack
import kotlin.math.roundToInt

/**
 * Collects the player's current video and language tracks, reads whether an ad is playing, and
 * forwards them with the layout values to PlayerControlsContent, with uiType published through
 * LocalUiType for everything composed below.
 */
@Composable
fun PlayerControls(
    visible: Boolean,
    player: Player,
    uiType: UiType,
    videoPosition: Offset,
    videoSize: IntSize,
    hideControls: () -> Unit,
    onCloseClick: () -> Unit,
    selectLanguage: () -> Unit,
    onSeekWhenDisabled: () -> Unit,
    overrides: Overrides,
    captureFocus: ControlsCaptureFocus?,
    focusRequester: FocusRequester?
) {
    // The State object itself is passed on rather than its value, unlike languageTracks, so the
    // read happens inside PlayerControlsContent.
    val videoPlayback = player.playVideo.collectAsStateWithLifecycle()
    val languageTracks = player.languageTracks.collectAsStateWithLifecycle().value
    val isPlayingAd = player.isPlayingAd().value
    // Remembered without keys, so the same offset state is kept across recompositions for as long
    // as this call stays in the composition.
    val offset = remember { mutableStateOf(Offset.Zero) }

    CompositionLocalProvider(LocalUiType provides uiType) {
        PlayerControlsContent(
            offsetState = offset,
            uiType = uiType,
            showTvControls = visible,
            videoPlayback = videoPlayback,
            player = player,
            hideControls = hideControls,
            selectLanguage = selectLanguage,
            onSeekWhenDisabled = onSeekWhenDisabled,
            languageTracks = languageTracks,
            overrides = overrides,
            captureFocus = captureFocus,
            focusRequester = focusRequester,
            videoPosition = videoPosition,
            onCloseClick = onCloseClick,
            isPlayingAd = isPlayingAd,
            videoSize = videoSize
        )
    }
}

/**
 * Public entry point; by default it is fullscreen, shows controls, treats content as live and
 * passes a seek position of 5000.
 */
@Composable
fun PlayerScreen(
    player: Player,
    modifier: Modifier = Modifier,
    uiType: UiType = UiType.DEFAULT,
    onClose: (() -> Unit)? = null,
    fontFamily: FontFamily = FontFamily.Default,
    seekPosition: Long? = 5000L,
    fullscreen: Boolean = true,
    autoPlay: Boolean = false,
    showControls: Boolean = true,
    overrides: Overrides = Overrides(),
    customContent: CustomContent? = null,
    overlayContent: @Composable (() -> Unit)? = null,
    keyEvents: Flow<CustomKeyEvent>? = null,
    isLive: Boolean = true,
    onControlsVisibilityChange: ((Boolean) -> Unit)? = null
) {
    // Keyed on fullscreen, so toggling fullscreen discards the old state and starts again at
    // false; for example, a true value set while fullscreen is lost when fullscreen becomes false.
    val restrictSeeking = remember(fullscreen) { mutableStateOf(false) }

    MaterialTheme(colorScheme = darkColorScheme(), typography = createTypography(fontFamily)) {
        PlayerScreenContent(
            state = restrictSeeking,
            modifier = modifier,
            seekPosition = seekPosition,
            onClose = onClose,
            onControlsVisibilityChange = onControlsVisibilityChange,
            overlayContent = overlayContent,
            keyEvents = keyEvents,
            player = player,
            customContent = customContent,
            overrides = overrides,
            uiType = uiType,
            autoPlay = autoPlay,
            fullscreen = fullscreen,
            showControls = showControls,
            isLive = isLive
        )
    }
}

@Composable
internal fun PreviewPlayerScreenLandscape() {
    PlayerScreen(player = createUiTestPlayer(), onClose = {})
}

/**
 * Fakes a portrait layout: a black screen with a white 200dp block 300dp from the top, and tells
 * the controls the video sits exactly there.
 */
@Composable
internal fun PreviewPlayerScreenPortrait(uiType: UiType = UiType.DEFAULT) {
    val videoHeight = 200.dp
    val videoTop = 300.dp
    // Offset and IntSize are in pixels, so the dp values are converted with the current density;
    // at density 2 the offset is y = 600f.
    val videoOffset = Offset(0f, with(LocalDensity.current) { videoTop.toPx() })
    // Only the height is derived, rounded to whole pixels; at density 2.625 the 200dp height
    // becomes 525. The width is fixed at 1.
    val videoSize = IntSize(1, with(LocalDensity.current) { videoHeight.toPx() }.roundToInt())

    Spacer(modifier = Modifier.fillMaxSize().background(Color.Black))
    // Placeholder for the video below the top part of the screen
    Row(modifier = Modifier.fillMaxSize().padding(top = videoTop)) {
        Spacer(modifier = Modifier.fillMaxWidth().height(videoHeight).background(Color.White))
    }
    MaterialTheme(colorScheme = darkColorScheme(), typography = createTypography(FontFamily.Default)) {
        PortraitPreviewContent(uiType, videoOffset, videoSize)
    }
}

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
internal fun VideoArea(
    fullscreen: Boolean,
    player: Player,
    modifier: Modifier = Modifier,
    overlayModifier: Modifier = Modifier,
    customContent: CustomContent? = null,
    onVideoSizeChange: (Int) -> Unit,
    overlayContent: @Composable (() -> Unit)? = null
) {
    val isPortrait = isPortrait()
    val pauseAd = player.pauseAd.collectAsStateWithLifecycle().value

    // Without custom content the video is centred; TOP pins it to the top of the column and
    // ABOVE_CUSTOM_CONTENT pushes it to the bottom.
    val arrangement = when (customContent?.videoAlignment) {
        CustomContentVideoAlignment.TOP -> Arrangement.Top
        CustomContentVideoAlignment.ABOVE_CUSTOM_CONTENT -> Arrangement.Bottom
        null -> Arrangement.Center
    }

    Column(
        modifier = modifier.background(Color.Black),
        verticalArrangement = arrangement,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // In portrait, the box takes its content's intrinsic height instead of filling the
        // column, so the column's arrangement decides where the video sits.
        val boxModifier = overlayModifier
            .fillMaxWidth()
            .let { if (isPortrait) it.height(IntrinsicSize.Max) else it.fillMaxHeight() }
        // The transition animation is applied only when fullscreen and portrait are both true.
        Box(
            modifier = if (fullscreen && isPortrait) boxModifier.animateTransition() else boxModifier,
            contentAlignment = Alignment.Center
        ) {
            if (player.isRemote) {
                // While the video plays elsewhere, show its image instead
                val currentVideo = player.playVideo.collectAsStateWithLifecycle().value
                // Any null along this chain means no image is drawn, leaving the black background.
                val imageUrl = currentVideo?.videoPlayback?.video?.imageUrl

                if (imageUrl != null) {
                    // Full width with a 16:9 ratio, so the image height follows the available
                    // width.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(16f / 9f)
                    ) {
                        GlideImage(
                            model = imageUrl,
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize()
                        )
                    }
                }
            } else if (LocalInspectionMode.current) {
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth()
                        .let { if (isPortrait) it.wrapContentHeight() else it.fillMaxHeight() }
                        .background(Color.White)
                )
            } else {
                PlayerView(player, Modifier.fillMaxWidth().wrapContentHeight())
            }

            // The mapped flow is built once and kept, so recomposition does not restart
            // collection; it is true whenever adState holds a non-null value and false before the
            // first emission.
            val showAdIndicator = remember { player.adState.map { it != null } }
                .collectAsStateWithLifecycle(initialValue = false).value
            val playingClipAd = remember { PulseAdFlow(player.adState) }
                .collectAsStateWithLifecycle(initialValue = false).value
            // The clip ad label only counts when the ui type is CLIP.
            val showClipAdIndicator = LocalUiType.current == UiType.CLIP && playingClipAd

            // Reports a height of 0 once each time this branch enters the composition, not on
            // every recomposition.
            if (!showAdIndicator && !showClipAdIndicator) {
                LaunchedEffect(Unit) {
                    onVideoSizeChange(0)
                }
            } else {
                // onSizeChanged comes before the background and padding, so the reported height
                // includes the 8dp padding on both sides; a 16px text at density 2 reports 48.
                Text(
                    text = stringResource(R.string.ad_indicator__ad),
                    modifier = Modifier
                        .onSizeChanged { onVideoSizeChange(it.height) }
                        .background(colorResource(R.color.ad_indicator_overlay_color))
                        .padding(8.dp)
                        .wrapContentHeight()
                        .fillMaxWidth()
                        .align(Alignment.TopStart),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.labelSmall
                )
            }

            // The pause ad is suppressed whenever custom content is supplied.
            if (pauseAd != null && customContent == null) {
                PauseAdDisplay(player = player, pauseAd = pauseAd, modifier = Modifier.fillMaxSize())
            }

            // Drawn last in the box, so the overlay sits above the video, the ad label and the
            // pause ad.
            overlayContent?.invoke()
        }

        // Custom content goes below the video box only in portrait.
        if (customContent != null && isPortrait) {
            customContent.content()
        }
    }
}

/**
 * Shows controls in a touch overlay that hides them after inactivity, and shows a language
 * selector when asked and tracks are known.
 */
@Composable
internal fun AutoHidingPlayerControls(
    player: Player,
    hideDelayMs: Long?,
    lastInteractionMs: Long,
    resetLastInteractionTime: () -> Unit,
    setControlsVisible: (Boolean, Boolean) -> Unit,
    controlsVisible: Boolean,
    interactionEnabled: Boolean,
    replayControlsEnabled: Boolean,
    uiType: UiType,
    videoPosition: Offset,
    videoSize: IntSize,
    onCloseClick: () -> Unit,
    showLanguageSelector: Boolean,
    setLanguageSelectorVisible: (Boolean) -> Unit,
    onSeekWhenDisabled: () -> Unit,
    overrides: Overrides,
    captureFocus: ControlsCaptureFocus?,
    focusRequester: FocusRequester?,
    modifier: Modifier = Modifier
) {
    // Auto-hiding calls setControlsVisible with false as its second argument, while touch toggles
    // below pass true.
    AutoHide(hideDelayMs, lastInteractionMs, { setControlsVisible(false, false) })

    // Set by the touch overlay; while true the controls stay visible even after controlsVisible
    // turns false.
    val isInteracting = remember { mutableStateOf(false) }

    // Quick controls are offered for every ui type except TV.
    val showQuickControls = uiType != UiType.TV
    ShowOverlayWithTouch(
        controlsVisible,
        interactionEnabled,
        { visible -> setControlsVisible(visible, true) },
        { interacting -> isInteracting.value = interacting },
        showQuickControls,
        resetLastInteractionTime,
        modifier
    ) {
        // replayControlsEnabled is the screen's replay mode (a remote player whose controls
        // stay shown); a local player's controls are always there, shown and hidden by
        // controlsVisible.
        if (replayControlsEnabled || !player.isRemote) {
            // Visibility combines the shown flag with an ongoing interaction, so auto-hide cannot
            // remove controls mid-gesture.
            PlayerControls(
                visible = controlsVisible || isInteracting.value,
                player = player,
                uiType = uiType,
                videoPosition = videoPosition,
                videoSize = videoSize,
                hideControls = { setControlsVisible(false, false) },
                onCloseClick = onCloseClick,
                selectLanguage = { setLanguageSelectorVisible(true) },
                onSeekWhenDisabled = onSeekWhenDisabled,
                overrides = overrides,
                captureFocus = captureFocus,
                focusRequester = focusRequester
            )
        }
    }

    // Collected on every composition regardless of the selector flag, so the selector can appear
    // as soon as tracks arrive.
    val languageTracks = player.languageTracks.collectAsStateWithLifecycle().value

    // Both the request and a non-null track list are needed; with null tracks nothing is shown
    // even when requested.
    if (showLanguageSelector && languageTracks != null) {
        // On TV the selector closes once a language is picked
        val isTv = LocalUiType.current == UiType.TV
        // Remembered so the selector receives the same lambda instances across recompositions
        // until player or the setter changes.
        val selectAudioLanguage: (LanguageTrack) -> Unit = remember(player, setLanguageSelectorVisible) {
            { language ->
                player.setAudioTrack(language)
                if (isTv) setLanguageSelectorVisible(false)
            }
        }
        val selectSubtitleLanguage: (LanguageTrack?) -> Unit = remember(player, setLanguageSelectorVisible) {
            { language ->
                player.setSubtitleTrack(language)
                if (isTv) setLanguageSelectorVisible(false)
            }
        }
        val close: () -> Unit = remember(setLanguageSelectorVisible) {
            { setLanguageSelectorVisible(false) }
        }
        LanguageSelector(
            languageTracks,
            selectAudioLanguage,
            selectSubtitleLanguage,
            { player.setSubtitleSize(it) },
            close,
            false
        )
    }
}

/**
 * Runs the key loop in a LaunchedEffect keyed on player, keyEvents, setControlsVisible and
 * keepOpen; a change to any of them cancels the running collection and starts a new one, while the
 * other callbacks stay as captured at launch.
 */
@Composable
internal fun HandleCustomKeyEvents(
    player: Player,
    keepOpen: Boolean,
    keyEvents: Flow<CustomKeyEvent>,
    setControlsVisible: (Boolean) -> Unit,
    onNavigate: () -> Unit,
    onPlayPause: () -> Unit,
    onDismiss: () -> Unit,
    onNumberKey: (Int) -> Unit,
) {
    LaunchedEffect(player, keyEvents, setControlsVisible, keepOpen) {
        keyEvents.handleCustomKeyEventsLoop(
            player = player,
            keepOpen = keepOpen,
            onNavigate = onNavigate,
            setControlsVisible = setControlsVisible,
            onDismiss = onDismiss,
            onPlayPause = onPlayPause,
            onNumberKey = onNumberKey
        )
    }

}

/**
 * Handles the remote keys handed over by the hosting activity, key-up only: every key counts as an
 * interaction, a key with a message shows it, and a key the player does not handle shows the
 * controls.
 */
private suspend fun Flow<CustomKeyEvent>.handleCustomKeyEventsLoop(
    player: Player,
    keepOpen: Boolean,
    onNavigate: () -> Unit,
    setControlsVisible: (Boolean) -> Unit,
    onDismiss: () -> Unit,
    onPlayPause: () -> Unit,
    onNumberKey: (Int) -> Unit,
) {
    // Suspends for as long as the flow emits or until the effect is cancelled.
    collect { event ->
        if (event.action != android.view.KeyEvent.ACTION_UP) return@collect
        // Called for every key-up before the player sees the key.
        onNavigate()
        // A non-null value from getKeyMessageResource goes to onNumberKey; null skips it.
        player.getKeyMessageResource(event.keyCode, keepOpen)?.let(onNumberKey)
        // handleKeyUp returning false means the player did not take the key, so the controls are
        // shown instead.
        if (!player.handleKeyUp(event.keyCode, onPlayPause, onDismiss)) {
            setControlsVisible(true)
        }
    }
}
