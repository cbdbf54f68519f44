/*
 * Supplies the overridable composable slots of the player controls: the bottom button row, the
 * metadata area and the top button row. BottomButtons composes a start-over button for live or VOD
 * content, a language button, and a seek-to-live button for live content. Each button gets a
 * FocusRequester that is remembered across recompositions, and each links its focus neighbours
 * through one shared FocusItemList. Focus capture requests arrive as ButtonsCaptureFocus values
 * and are acted on once per id, after composition. Subclasses can replace any slot because the
 * class and all its slot methods are open.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.player.SeekPoint
import se.tv4.nordicplayer.state.LanguageTracks
import se.tv4.nordicplayer.ui.tv.ButtonsCaptureFocus
import se.tv4.nordicplayer.ui.tv.ButtonsFocus
import se.tv4.nordicplayer.video.VideoPlayback

open class Overrides {

    @OptIn(ExperimentalComposeUiApi::class)
    @Composable
    open fun RowScope.BottomButtons(
        player: Player,
        languageTracks: LanguageTracks?,
        focus: ButtonsCaptureFocus?,
        selectLanguage: () -> Unit,
        hideControls: () -> Unit,
        isTrickPlayAvailable: Boolean,
        tracksUnavailable: Boolean,
        isVod: Boolean,
        isLive: Boolean,
        isLiveActive: Boolean,
        bottomFocusRightProperties: FocusRequester?,
        controlFocusLeftProperties: FocusRequester?,
        ffSubtitlesProperties: FocusRequester?,
    ) {
        // The language button counts as present only when tracks are known and not flagged
        // unavailable.
        val hasMainControlButton = languageTracks != null && !tracksUnavailable

        // Kept in sync by onFocusChanged on the language button, so the code can notice when an
        // invisible button still holds focus.
        var hasMainControlButtonFocus by remember { mutableStateOf(false) }
        val (playbackFastForwardRewindRight, ffSubtitles, live) = remember { FocusRequester.createRefs() }
        // A requester is null whenever its button is not composed, so no focus target points at a
        // missing node. For example, with isVod true and isLive false, the left requester is the
        // start-over button and the right one is null.
        val mainControlButtonLeftProperties = if (isLive || isVod) playbackFastForwardRewindRight else null
        val mainControlButtonRightProperties = if (isLive) live else null
        val topFocusLeftProperties = if (hasMainControlButton) ffSubtitles else null

        // Built from the nullable requesters above, so buttons absent in the current state appear
        // as null entries.
        val topFocusList = FocusItemList(
            controlFocusLeftProperties,
            mainControlButtonLeftProperties,
            topFocusLeftProperties,
            mainControlButtonRightProperties,
            ffSubtitlesProperties,
        )

        if (isLive || isVod) {
            SeekToStartButton(
                onClick = { player.seekTo(SeekPoint.START) },
                modifier = Modifier
                    .focusRequester(playbackFastForwardRewindRight)
                    .focusProperties {
                        topFocusList.setFocusLinks(this, playbackFastForwardRewindRight, bottomFocusRightProperties)
                    },
            )

            // The language button is hidden but still focused: move focus to the start-over button.
            if (!hasMainControlButton && hasMainControlButtonFocus) {
                // Cleared before the effect runs, so the move to the start-over button is
                // requested only once.
                hasMainControlButtonFocus = false
                // requestFocus is deferred to a SideEffect because the requester must already be
                // attached by the applied composition.
                SideEffect {
                    playbackFastForwardRewindRight.requestFocus()
                }
            }
        }

        // Always composed and only faded to alpha 0, so it keeps its place in the row but can
        // still receive focus.
        LanguageButton(
            selectLanguage,
            languageTracks,
            Modifier
                .focusRequester(ffSubtitles)
                .focusProperties {
                    topFocusList.setFocusLinks(this, ffSubtitles, bottomFocusRightProperties)
                }
                .onFocusChanged { focusDetails ->
                    hasMainControlButtonFocus = focusDetails.isFocused
                }
                .alpha(if (hasMainControlButton) 1f else 0f),
            isTrickPlayAvailable,
        )

        if (isLive) {
            SeekToLiveButton(
                enabled = isLiveActive,
                onClick = { player.seekTo(SeekPoint.LIVE) },
                modifier = Modifier
                    .focusRequester(live)
                    .focusProperties {
                        topFocusList.setFocusLinks(this, live, bottomFocusRightProperties)
                    },
            )
        }

        // Id of the last capture request acted on; it starts as null, so a null request triggers
        // nothing.
        var capturedFocusId by remember { mutableStateOf<Int?>(null) }
        // Handle each focus capture request once: focus the requested side, or hide the controls if nothing can take focus.
        if (focus?.id != capturedFocusId) {
            SideEffect {
                // Stored first, so recompositions carrying the same request skip this block.
                capturedFocusId = focus?.id
                // For example, a LEFT_BUTTON request during VOD resolves to the start-over button.
                // Each branch falls back through the other requesters and ends at the outer left
                // neighbour.
                val target = when (focus?.focus) {
                    ButtonsFocus.LEFT_BUTTON ->
                        mainControlButtonLeftProperties ?: topFocusLeftProperties ?: controlFocusLeftProperties
                    ButtonsFocus.RIGHT_BUTTON ->
                        mainControlButtonRightProperties ?: topFocusLeftProperties ?: controlFocusLeftProperties
                    else ->
                        topFocusLeftProperties ?: mainControlButtonLeftProperties ?: controlFocusLeftProperties
                }
                // If no candidate exists, focus cannot land in this row, so the controls are
                // hidden instead.
                target?.requestFocus() ?: hideControls()
            }
        }
    }

    @Composable
    open fun ColumnScope.MetadataDisplay(
        videoPlayback: VideoPlayback,
    ) {
        VideoMetadata(videoPlayback.video)
    }

    @Composable
    open fun RowScope.TopButtons(
        onBackClick: (() -> Unit)?,
    ) {
        // The close button is composed only when a back callback is supplied.
        if (onBackClick != null) {
            ClosePlayerButton(
                closePlayer = onBackClick,
            )
        }
    }
}
