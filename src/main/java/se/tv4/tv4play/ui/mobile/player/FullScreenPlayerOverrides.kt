/*
 * Customizes the full-screen player's control row and metadata area by overriding the player's UI
 * hooks. TopButtons shows rotate, cast (only when the fragment has a cast provider) and close
 * buttons. BottomButtons places up to five focusable buttons in a fixed order and builds one
 * FocusItemList from their requesters, so every button's focus links come from the same ordered
 * list; it also applies focus requests from the caller once per request id. MetadataDisplay picks
 * channel metadata for channels and generic video metadata for everything else.
 */
package se.tv4.tv4play.ui.mobile.player

import androidx.compose.foundation.layout.ColumnScope
import se.tv4.nordicplayer.player.SeekPoint
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.viewinterop.AndroidView
import androidx.mediarouter.app.MediaRouteButton
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.LanguageTracks
import se.tv4.nordicplayer.ui.ClosePlayerButton
import se.tv4.nordicplayer.ui.FocusItemList
import se.tv4.nordicplayer.ui.FocusableTextButton
import se.tv4.nordicplayer.ui.Overrides
import se.tv4.nordicplayer.ui.RotateScreenButton
import se.tv4.nordicplayer.ui.SeekToLiveButton
import se.tv4.nordicplayer.ui.SeekToStartButton
import se.tv4.nordicplayer.ui.VideoMetadata
import se.tv4.nordicplayer.ui.LanguageButton
import se.tv4.nordicplayer.ui.tv.ButtonsCaptureFocus
import se.tv4.nordicplayer.ui.tv.ButtonsFocus
import se.tv4.nordicplayer.video.VideoPlayback
import se.tv4.nordicplayer.video.VideoType
import se.tv4.tv4play.ui.common.player.ui.hasSelectableTracks

/**
 * primaryAction and secondaryAction are optional; when one is null, its bottom button and its
 * focus slot are both left out.
 */
class FullScreenPlayerOverrides(
    private val fragment: FullScreenPlayerFragment,
    private val primaryAction: (() -> Unit)?,
    private val secondaryAction: (() -> Unit)?,
) : Overrides() {

    @Composable
    override fun RowScope.TopButtons(
        onClose: (() -> Unit)?,
    ) {
        RotateScreenButton(
            rotateScreen = EpisodeSelectionHandler(fragment, 1),
        )
        // The cast button, set up with the cast framework, where casting is available.
        if (fragment.playerCastProvider != null) {
            AndroidView(factory = { context -> PlayerViewFactory(8).invoke(context) as MediaRouteButton })
        }
        if (onClose != null) {
            ClosePlayerButton(onClose)
        }
    }

    @Composable
    override fun RowScope.BottomButtons(
        player: Player,
        tracks: LanguageTracks?,
        focus: ButtonsCaptureFocus?,
        selectLanguage: () -> Unit,
        hideControls: () -> Unit,
        languageEnabled: Boolean,
        hideLanguage: Boolean,
        hasSeekToStart: Boolean,
        hasSeekToEnd: Boolean,
        seekToEndEnabled: Boolean,
        outerFocusRequester: FocusRequester?,
        firstFocusRequester: FocusRequester?,
        lastFocusRequester: FocusRequester?,
    ) {
        // The language button counts as present only with non-null tracks that have selectable
        // tracks and hideLanguage false; otherwise it is still composed below, but invisible and
        // out of the focus list.
        val languageExists = tracks != null && tracks.hasSelectableTracks() && !hideLanguage
        // Tracks whether the language button currently has focus
        var languageIsFocused by remember { mutableStateOf(false) }
        // remember keeps the same five requesters across recompositions, so focus links and
        // pending focus requests keep pointing at the same buttons.
        val (seekToStartRequester, languageRequester, primaryRequester, seekToLiveRequester, secondaryRequester) =
            remember { FocusRequester.createRefs() }
        // Seek-to-start appears when either seek flag is set, so content with only hasSeekToEnd
        // still gets it; a null in these slots marks a button absent from the focus order.
        val seekToStartFocus = if (hasSeekToStart || hasSeekToEnd) seekToStartRequester else null
        val seekToLiveFocus = if (hasSeekToEnd) seekToLiveRequester else null
        val languageFocus = if (languageExists) languageRequester else null
        val primaryFocus = if (primaryAction != null) primaryRequester else null
        // hideLanguage also removes the secondary button, from the focus order here and from the
        // row through the check further down.
        val secondaryFocus = if (secondaryAction != null && !hideLanguage) secondaryRequester else null
        // The order here is the left-to-right focus order, bracketed by the caller's first and
        // last requesters, and the same list is handed to every button's focusProperties.
        val focusItems = FocusItemList(
            firstFocusRequester,
            seekToStartFocus,
            languageFocus,
            primaryFocus,
            secondaryFocus,
            seekToLiveFocus,
            lastFocusRequester,
        )

        if (hasSeekToStart || hasSeekToEnd) {
            SeekToStartButton(
                onClick = { player.seekTo(SeekPoint.START) },
                modifier = Modifier
                    .focusRequester(seekToStartRequester)
                    .focusProperties {
                        focusItems.setFocusLinks(this, seekToStartRequester, outerFocusRequester)
                    },
            )

            // The hidden language button can no longer hold focus, so it moves to seek-to-start
            if (!languageExists && languageIsFocused) {
                languageIsFocused = false
                // SideEffect defers the request until this composition is applied, and
                // languageIsFocused is reset first so the move happens once; this only runs when a
                // seek-to-start button exists to take the focus.
                SideEffect { seekToStartRequester.requestFocus() }
            }
        }

        LanguageButton(
            selectLanguage = selectLanguage,
            tracks = tracks,
            modifier = Modifier
                .focusRequester(languageRequester)
                .focusProperties {
                    focusItems.setFocusLinks(this, languageRequester, outerFocusRequester)
                }
                .onFocusChanged { languageIsFocused = it.hasFocus }
                .alpha(if (languageExists) 1f else 0f),
            forceEnabled = languageEnabled,
        )

        if (primaryAction != null) {
            FocusableTextButton(
                onClick = primaryAction,
                modifier = Modifier
                    .focusRequester(primaryRequester)
                    .focusProperties {
                        focusItems.setFocusLinks(this, primaryRequester, outerFocusRequester)
                    },
            ) {
                Icon(Icons.Default.SkipNext, contentDescription = null)
            }
        }

        if (secondaryAction != null && secondaryFocus != null) {
            FocusableTextButton(
                onClick = secondaryAction,
                modifier = Modifier
                    .focusRequester(secondaryRequester)
                    .focusProperties {
                        focusItems.setFocusLinks(this, secondaryRequester, outerFocusRequester)
                    },
            ) {
                Icon(Icons.Default.Info, contentDescription = null)
            }
        }

        if (hasSeekToEnd) {
            SeekToLiveButton(
                onClick = { player.seekTo(SeekPoint.LIVE) },
                enabled = seekToEndEnabled,
                modifier = Modifier
                    .focusRequester(seekToLiveRequester)
                    .focusProperties {
                        focusItems.setFocusLinks(this, seekToLiveRequester, outerFocusRequester)
                    },
            )
        }

        // handledFocusId holds the last applied request id, so a recomposition with the same
        // ButtonsCaptureFocus does not pull focus again.
        var handledFocusId: Int? by remember { mutableStateOf(null) }
        // Applies a newly requested button focus once
        if (focus?.id != handledFocusId) {
            SideEffect {
                handledFocusId = focus?.id
                // LEFT focuses the leftmost present button: with no seek buttons but a language
                // button, the language button wins, and with nothing present the outer
                // firstFocusRequester is used. RIGHT searches from the right end the same way. Any
                // other value, including a change from a request back to null, hides the controls.
                when (focus?.focus) {
                    ButtonsFocus.LEFT_BUTTON ->
                        (seekToStartFocus ?: languageFocus ?: primaryFocus ?: firstFocusRequester)?.requestFocus()
                    ButtonsFocus.RIGHT_BUTTON ->
                        (seekToLiveFocus ?: secondaryFocus ?: primaryFocus ?: languageFocus ?: seekToStartFocus ?: lastFocusRequester)?.requestFocus()
                    else -> hideControls()
                }
            }
        }
    }

    @Composable
    override fun ColumnScope.MetadataDisplay(videoPlayback: VideoPlayback) {
        // Channels show ChannelMetadata keyed by asset id and fed from the fragment's player view
        // model; every other type uses VideoMetadata.
        when (videoPlayback.video.type) {
            VideoType.CHANNEL -> ChannelMetadata(videoPlayback.video.assetId, fragment.playerViewModel)
            else -> VideoMetadata(videoPlayback.video)
        }
    }
}
