/*
 * Customises the TV player's bottom button row and its metadata area. BottomButtons decides from
 * its flags which of the seek-to-start, language, channel list, episodes and seek-to-live buttons
 * appear. It puts their FocusRequesters, in on-screen order, into one FocusItemList and routes
 * every arrow key through it. Remembered state records whether the language button held the focus
 * and which ButtonsCaptureFocus id was last handled. Focus is moved in SideEffects only when one
 * of these changes. MetadataDisplay chooses channel metadata or plain video metadata by video
 * type.
 */
package se.tv4.tv4play.ui.tv.player

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import fi.welnevik.R
import se.tv4.nordicplayer.player.Player
import se.tv4.nordicplayer.state.LanguageTracks
import se.tv4.nordicplayer.ui.FocusItemList
import se.tv4.nordicplayer.ui.FocusableTextButton
import se.tv4.nordicplayer.ui.Overrides
import se.tv4.nordicplayer.ui.SeekToLiveButton
import se.tv4.nordicplayer.ui.SeekToStartButton
import se.tv4.nordicplayer.ui.languageButton
import se.tv4.nordicplayer.ui.VideoMetadata
import se.tv4.nordicplayer.ui.tv.ButtonsCaptureFocus
import se.tv4.nordicplayer.ui.tv.ButtonsFocus
import se.tv4.nordicplayer.video.VideoPlayback
import se.tv4.nordicplayer.video.VideoType
import se.tv4.tv4play.ui.common.player.ui.hasSelectableTracks
import se.tv4.tv4play.ui.mobile.player.ChannelMetadata

/**
 * A non-null backAction adds a channel list button that runs it, and a non-null nextAction adds an
 * episodes button unless the language is hidden.
 */
class TvPlayerOverrides(
    val activity: TvPlayerActivity,
    val backAction: (() -> Unit)?,
    val nextAction: (() -> Unit)?
) : Overrides() {
    @Composable
    override fun RowScope.BottomButtons(
        player: Player,
        tracks: LanguageTracks?,
        focus: ButtonsCaptureFocus?,
        selectLanguage: () -> Unit,
        hideControls: () -> Unit,
        languageEnabled: Boolean,
        hideLanguage: Boolean,
        showSeekToStart: Boolean,
        showSeekToLive: Boolean,
        seekToLiveEnabled: Boolean,
        playPauseFocusRequester: FocusRequester?,
        loadingFocusRequester: FocusRequester?,
        endControlFocusRequester: FocusRequester?
    ) {
        // Without a play/pause control, up stays with the default focus search.
        val playPauseFocusRequester = playPauseFocusRequester ?: FocusRequester.Default
        // The language button is composed even when this is false; it is then drawn with alpha 0,
        // so it stays in the layout but cannot be seen.
        val hasLanguages = tracks != null && tracks.hasSelectableTracks() && !hideLanguage
        // Whether the language button currently holds the focus
        val hasLanguagesSaved = remember { mutableStateOf(false) }
        // remember keeps the same five requesters across recompositions, so the focusProperties
        // lambdas and the side effects below always point at the same targets.
        val (
            seekToStartFocusRequester,
            languageFocusRequester,
            channelListFocusRequester,
            seekToLiveFocusRequester,
            episodesFocusRequester
        ) = remember { FocusRequester.createRefs() }
        // Each item is the button's requester when that button is composed and null otherwise.
        // Seek-to-start appears with either flag: showSeekToLive true and showSeekToStart false
        // still makes both seekToStartItem and seekToLiveItem non-null.
        val seekToStartItem = seekToStartFocusRequester.takeIf { showSeekToStart || showSeekToLive }
        val seekToLiveItem = seekToLiveFocusRequester.takeIf { showSeekToLive }
        val languageItem = languageFocusRequester.takeIf { hasLanguages }
        val channelListItem = channelListFocusRequester.takeIf { backAction != null }
        // This repeats the condition of the episodes button below, including hideLanguage; if the
        // two differ, focus could be sent to a button that does not exist.
        val episodesItem =
            episodesFocusRequester.takeIf {
                nextAction != null && !hideLanguage
            }
        // The entries follow the order in which the buttons are composed below, with the loading
        // and end control requesters at the two ends. Buttons that are not shown enter as null.
        val controlFocusRequests =
            FocusItemList(
                arrayOf(
                    loadingFocusRequester,
                    seekToStartItem,
                    languageItem,
                    channelListItem,
                    episodesItem,
                    (seekToLiveFocusRequester.takeIf { showSeekToLive }),
                    endControlFocusRequester
                )
            )
        if (showSeekToStart || showSeekToLive) {
            // Keyed on player, so a new click action is built only when the player instance
            // changes.
            SeekToStartButton(
                onClick = remember(player) { PlayerSeekAction(player, 1) },
                modifier = Modifier
                    .focusRequester(seekToStartFocusRequester)
                    .focusProperties {
                        val f = seekToStartFocusRequester

                        // If the list returns no neighbour, left, right and down keep the focus on
                        // this button while up goes to play/pause. The same pattern is repeated
                        // for every button below.
                        left = controlFocusRequests.findFocusableNeighbourOrCycle(f, FocusDirection.Left) ?: f
                        right = controlFocusRequests.findFocusableNeighbourOrCycle(f, FocusDirection.Right) ?: f
                        up = controlFocusRequests.findFocusableNeighbourOrCycle(f, FocusDirection.Up) ?: playPauseFocusRequester
                        down = controlFocusRequests.findFocusableNeighbourOrCycle(f, FocusDirection.Down) ?: f
                    }
            )

            // The focused language button disappeared: move the focus to the seek button
            if (!hasLanguages && hasLanguagesSaved.value) {
                // Clearing the flag first means the focus request is issued once; the flag only
                // becomes true again when the language button regains focus.
                hasLanguagesSaved.value = false
                // SideEffect runs after the composition is applied, when the seek button's
                // requester is attached and can take the focus.
                SideEffect {
                    seekToStartFocusRequester.requestFocus()
                }
            }
        }

        // Its onFocusChanged keeps hasLanguagesSaved up to date, which drives the focus hand-off
        // to the seek-to-start button above when languages disappear.
        languageButton(
            selectLanguage = selectLanguage,
            tracks,
            enabled = languageEnabled,
            modifier =
                Modifier
                    .focusRequester(languageFocusRequester)
                    .focusProperties {
                        val f = languageFocusRequester
                        left = controlFocusRequests.findFocusableNeighbourOrCycle(f, FocusDirection.Left) ?: f
                        right = controlFocusRequests.findFocusableNeighbourOrCycle(f, FocusDirection.Right) ?: f
                        up = controlFocusRequests.findFocusableNeighbourOrCycle(f, FocusDirection.Up) ?: playPauseFocusRequester
                        down = controlFocusRequests.findFocusableNeighbourOrCycle(f, FocusDirection.Down) ?: f
                    }
                    .onFocusChanged { hasLanguagesSaved.value = it.hasFocus }
                    .alpha(if (hasLanguages) 1f else 0f)
        )
        // The channel list button exists only with a backAction, matching channelListItem in the
        // focus list.
        if (backAction != null) {
            FocusableTextButton(
                backAction,
                Modifier
                    .focusRequester(channelListFocusRequester)
                    .focusProperties {
                        val f = channelListFocusRequester

                        left = controlFocusRequests.findFocusableNeighbourOrCycle(f, FocusDirection.Left) ?: f
                        right = controlFocusRequests.findFocusableNeighbourOrCycle(f, FocusDirection.Right) ?: f
                        up = controlFocusRequests.findFocusableNeighbourOrCycle(f, FocusDirection.Up) ?: playPauseFocusRequester
                        down = controlFocusRequests.findFocusableNeighbourOrCycle(f, FocusDirection.Down) ?: f
                    }
            ) {
                Text(stringResource(R.string.player__channel_list))
            }
        }
        // A local copy gives a non-null value after the check, which is then passed as onClick.
        val nextAction = nextAction
        if (nextAction != null && !hideLanguage) {
            FocusableTextButton(
                onClick = nextAction,
                Modifier
                    .focusRequester(episodesFocusRequester)
                    .focusProperties {
                        val f = episodesFocusRequester

                        left = controlFocusRequests.findFocusableNeighbourOrCycle(f, FocusDirection.Left) ?: f
                        right = controlFocusRequests.findFocusableNeighbourOrCycle(f, FocusDirection.Right) ?: f
                        up = controlFocusRequests.findFocusableNeighbourOrCycle(f, FocusDirection.Up) ?: playPauseFocusRequester
                        down = controlFocusRequests.findFocusableNeighbourOrCycle(f, FocusDirection.Down) ?: f
                    }
            ) {
                Text(stringResource(R.string.player__episodes))
            }
        }
        // Seek-to-live sits last among the buttons; seekToLiveEnabled only sets whether it is
        // enabled, while showSeekToLive decides whether it exists.
        if (showSeekToLive) {
            SeekToLiveButton(
                enabled = seekToLiveEnabled,
                onClick = remember(player) { PlayerSeekAction(player, 2) },
                modifier =
                    Modifier
                        .focusRequester(seekToLiveFocusRequester)
                        .focusProperties {
                            val f = seekToLiveFocusRequester

                            left = controlFocusRequests.findFocusableNeighbourOrCycle(f, FocusDirection.Left) ?: f
                            right = controlFocusRequests.findFocusableNeighbourOrCycle(f, FocusDirection.Right) ?: f
                            up = controlFocusRequests.findFocusableNeighbourOrCycle(f, FocusDirection.Up) ?: playPauseFocusRequester
                            down = controlFocusRequests.findFocusableNeighbourOrCycle(f, FocusDirection.Down) ?: f
                        }
            )
        }

        // Holds the id of the last ButtonsCaptureFocus handled; it starts null, so the first
        // non-null request is always acted on.
        var previousFocusIndex: Int? by remember { mutableStateOf(null) }
        // For example, an id of 3 after a stored id of 2 triggers the side effect, while
        // recomposing with id 3 again does nothing.
        if (focus?.id != previousFocusIndex) {
            SideEffect {
                val restoreFocus =
                    focus?.let {
                        when (it.focus) {
                            // LEFT_BUTTON picks the leftmost shown button and RIGHT_BUTTON the
                            // rightmost. With only the language and channel list buttons shown,
                            // left gives language and right gives channel list.
                            ButtonsFocus.LEFT_BUTTON ->
                                seekToStartItem ?: languageItem ?: channelListItem ?: episodesItem ?: seekToLiveItem
                            ButtonsFocus.RIGHT_BUTTON ->
                                seekToLiveItem ?: episodesItem ?: channelListItem ?: languageItem ?: seekToStartItem
                            else -> null
                        }
                    }
                if (restoreFocus != null) {
                    restoreFocus.requestFocus()
                } else if (focus != null) {
                    // No button can take the focus: hide the controls and return to the first control
                    hideControls()
                    loadingFocusRequester?.requestFocus()
                }
                // Storing the id here marks the request as handled. When focus turns null, this
                // also resets the stored id to null without moving the focus.
                previousFocusIndex = focus?.id
            }
        }
    }

    @Composable
    override fun ColumnScope.MetadataDisplay(videoPlayback: VideoPlayback) {
        // Channels get ChannelMetadata built from the asset id and the activity's view model;
        // every other video type gets VideoMetadata.
        when (videoPlayback.video.type) {
            VideoType.CHANNEL -> ChannelMetadata(videoPlayback.video.assetId, activity.playerViewModel)
            else -> VideoMetadata(videoPlayback.video)
        }
    }
}
