/*
 * Builds the player's language overlay in Compose. LanguageSelector picks a portrait or landscape
 * layout, and each layout puts TrackSelectors and a subtitle size preview over a dimmed backdrop
 * that closes the overlay when tapped. TrackSelectors stacks up to three focus groups (audio,
 * subtitles and subtitle size) and links them through shared FocusRequesters. On TV only, it moves
 * the initial focus once, after the first composition. Each layout keeps the chosen subtitle size
 * in local state, and the size reaches selectSubtitleSize at once on TV and through the close
 * button elsewhere.
 */
package se.tv4.nordicplayer.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fi.welnevik.R
import se.tv4.nordicplayer.state.SubtitleSize
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import se.tv4.nordicplayer.state.LanguageTrack
import se.tv4.nordicplayer.state.LanguageTracks

/**
 * Renders one subtitle size choice as a full-width FocusableTextButton whose label is drawn at
 * that size. The button reports the size through onFocus when it gains focus and through onSelect
 * when clicked, and it sits at position index in a row linked by focusRequesters.
 */
@Composable
private fun trackSizeItem(
    onSelect: (SubtitleSize) -> Unit,
    size: SubtitleSize,
    onFocus: (SubtitleSize) -> Unit,
    requester: FocusRequester,
    focusRequesters: List<FocusRequester>,
    index: Int,
    fallbackRequester: FocusRequester
) {
    // Keyed on onSelect and size, so the click lambda is rebuilt only when one of them changes.
    val onClick = remember(onSelect, size) { { onSelect(size) } }
    val modifier = Modifier
        .fillMaxWidth()
    // Fires only on gaining focus, not on losing it, so onFocus always receives the size now under
    // focus.
    val onFocusHandler = remember(onFocus, size) {
        { state: FocusState -> if (state.isFocused) onFocus(size) }
    }
    FocusableTextButton(
        onClick,
        modifier
            .onFocusChanged(onFocusHandler)
            .focusRequester(requester)
            .focusProperties(
                trackSizeFocusProperties(focusRequesters, index, fallbackRequester)
            ),
        content = sizePreviewLabel(size)
    )
}

// Horizontal navigation moves between neighbouring items; vertical navigation is left to the default.
private fun trackSizeFocusProperties(
    focusRequesters: List<FocusRequester>,
    index: Int,
    fallbackRequester: FocusRequester
): FocusProperties.() -> Unit = {
    val previous = focusRequesters.getOrNull(index - 1)
    left = previous ?: fallbackRequester
    val next = focusRequesters.getOrNull(index + 1)
    right = next ?: FocusRequester.Default
    val none = FocusRequester.Default
    up = none
    down = none
}

/**
 * Returns the label slot for FocusableTextButton: the shared preview string drawn at size.textSize
 * on top of the bodyLarge style.
 */
private fun sizePreviewLabel(size: SubtitleSize): @Composable() RowScope.() -> Unit = {
    val text = stringResource(R.string.subtitles_size_preview_text)
    val style = MaterialTheme.typography.bodyLarge
    val fontSize = size.textSize
    Text(
        text = text,
        modifier = Modifier.padding(8.dp),
        fontSize = fontSize,
        style = style
    )
}

/**
 * Entry point for the overlay; the portrait check alone decides which layout is used.
 */
@Composable
internal fun LanguageSelector(
    languageTracks: LanguageTracks,
    selectAudioLanguage: (LanguageTrack) -> Unit,
    selectSubtitleLanguage: (LanguageTrack?) -> Unit,
    selectSubtitleSize: (SubtitleSize) -> Unit,
    close: () -> Unit,
    enabled: Boolean
) {
    val isPortrait = isPortrait()

    // Back closes the overlay without calling selectSubtitleSize, so a size that was focused but
    // not confirmed with the close button is dropped.
    BackHandler {
        close()
    }

    if (isPortrait) {
        LanguageSelectorPortrait(
            languageTracks = languageTracks,
            selectAudioLanguage = selectAudioLanguage,
            selectSubtitleLanguage = selectSubtitleLanguage,
            selectSubtitleSize = selectSubtitleSize,
            close = close,
            enabled = enabled
        )
    } else {
        // The TV check is made only in landscape; the portrait layout always passes isTv = false
        // to TrackSelectors.
        val isTv = LocalUiType.current == UiType.TV
        LanguageSelectorLandscape(
            languageTracks = languageTracks,
            selectAudioLanguage = selectAudioLanguage,
            selectSubtitleLanguage = selectSubtitleLanguage,
            selectSubtitleSize = selectSubtitleSize,
            close = close,
            enabled = enabled,
            isTv = isTv
        )
    }
}

/**
 * Landscape layout: the selectors sit in a row, the preview is below them, and the close button
 * comes last except on TV.
 */
@Composable
internal fun LanguageSelectorLandscape(
    languageTracks: LanguageTracks,
    selectAudioLanguage: (LanguageTrack) -> Unit,
    selectSubtitleLanguage: (LanguageTrack?) -> Unit,
    selectSubtitleSize: (SubtitleSize) -> Unit,
    close: () -> Unit,
    enabled: Boolean,
    isTv: Boolean,
    modifier: Modifier = Modifier
) {
    // The clickable backdrop closes the overlay on a tap only while enabled is true.
    Row(
        modifier = modifier
            .fillMaxSize()
            .background(colorResource(R.color.popup_overlay_color))
            .clickable(enabled) { close() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Remembered without a key, so the pending size is not reset if
            // languageTracks.selectedSubtitleSize changes while this stays composed. Focus changes
            // and clicks on the size buttons both write it.
            var subtitleSize by remember { mutableStateOf(languageTracks.selectedSubtitleSize) }
            // The weights 1, 0.5 and (on TV) 0.5 split the free height 50/25/25, so the selectors
            // sit at the middle of the screen. Without the TV spacer the split is two thirds above
            // and one third between the selectors and the preview.
            Spacer(Modifier.weight(1f))
            Row(
                horizontalArrangement = Arrangement.spacedBy(32.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth()
            ) {
                TrackSelectors(
                    languageTracks = languageTracks,
                    selectAudioLanguage = selectAudioLanguage,
                    selectSubtitleLanguage = selectSubtitleLanguage,
                    onSubtitleSizeChanged = { size ->
                        subtitleSize = size
                        // On TV there is no close button, so the size is applied right away
                        if (isTv) selectSubtitleSize(size)
                    },
                    onSubtitleSizeFocused = { subtitleSize = it },
                    close = close,
                    isTv = isTv
                )
            }
            Spacer(Modifier.weight(0.5f))
            // The preview appears only when there are subtitle tracks, because the size selector
            // exists only in that case.
            if (languageTracks.subtitleLanguages.isNotEmpty()) {
                // Falls back to the platform default while no size has been chosen or focused.
                ConstantDimensionTextSizePreview(
                    selectedSubtitleSize = subtitleSize
                        ?: if (isTv) SubtitleSize.defaultTvSize() else SubtitleSize.defaultSize()
                )
            }
            if (isTv) {
                Spacer(Modifier.weight(0.5f))
            } else {
                // Off TV, closing applies the pending size. The fallback order is the local
                // choice, then the tracks' current size, then the default, so a size focused just
                // before closing is also applied.
                CloseLanguageButton(
                    close = {
                        close()
                        selectSubtitleSize(subtitleSize ?: languageTracks.selectedSubtitleSize ?: SubtitleSize.defaultSize())
                    }
                )
            }
        }
    }
}

/**
 * Portrait layout: the selectors are stacked in a scrolling column, followed by the preview and
 * the close button. The subtitle size is applied only through the close button.
 */
@Composable
internal fun LanguageSelectorPortrait(
    languageTracks: LanguageTracks,
    selectAudioLanguage: (LanguageTrack) -> Unit,
    selectSubtitleLanguage: (LanguageTrack?) -> Unit,
    selectSubtitleSize: (SubtitleSize) -> Unit,
    close: () -> Unit,
    enabled: Boolean,
    modifier: Modifier = Modifier
) {
    // Both focusing and clicking a size only update this local value. Nothing reaches the player
    // until the close button runs.
    var subtitleSize by remember { mutableStateOf<SubtitleSize?>(languageTracks.selectedSubtitleSize) }
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(colorResource(R.color.popup_overlay_color))
            .clickable(enabled) { close() }
            .verticalScroll(rememberScrollState())
    ) {
        Spacer(Modifier.weight(1f))
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            TrackSelectors(
                languageTracks = languageTracks,
                selectAudioLanguage = selectAudioLanguage,
                selectSubtitleLanguage = selectSubtitleLanguage,
                onSubtitleSizeChanged = { subtitleSize = it },
                onSubtitleSizeFocused = { subtitleSize = it },
                close = close,
                isTv = false
            )
        }
        Column(
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            if (languageTracks.subtitleLanguages.isNotEmpty()) {
                ConstantDimensionTextSizePreview(
                    selectedSubtitleSize = subtitleSize ?: SubtitleSize.defaultSize(),
                    modifier = Modifier.padding(horizontal = 24.dp)
                )
            }

            // Calls close before selectSubtitleSize, with the same fallback chain as the landscape
            // layout.
            CloseLanguageButton(
                close = {
                    close()
                    selectSubtitleSize(subtitleSize ?: languageTracks.selectedSubtitleSize ?: SubtitleSize.defaultSize())
                }
            )
        }
    }
}

/**
 * A Material3 Button with a TV-theme label. The padding is applied outside the button's own
 * bounds.
 */
@Composable
internal fun CloseLanguageButton(
    close: () -> Unit,
    modifier: Modifier = Modifier
) {
    Button(
        modifier = modifier.padding(start = 30.dp, top = 24.dp, end = 30.dp, bottom = 18.dp),
        onClick = close
    ) {
        androidx.tv.material3.Text(
            text = stringResource(R.string.language_close),
            textAlign = TextAlign.Center,
            style = androidx.tv.material3.MaterialTheme.typography.titleMedium
        )
    }
}

/** The language button under the TV buttons row's names. */
@Composable
internal fun languageButton(
    selectLanguage: () -> Unit,
    tracks: LanguageTracks?,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) = LanguageButton({ if (enabled) selectLanguage() }, tracks, modifier, forceEnabled = enabled)

/**
 * Player-bar button that shows the selected audio language next to a speech bubble icon.
 */
@Composable
internal fun LanguageButton(
    selectLanguage: () -> Unit,
    tracks: LanguageTracks?,
    modifier: Modifier = Modifier,
    forceEnabled: Boolean = false
) {
    PlayerButton(
        onClick = selectLanguage,
        modifier = modifier.padding(8.dp)
    ) {
        // Shows a dash when no tracks are known or no audio language is selected.
        androidx.tv.material3.Text(
            text = tracks?.selectedAudioLanguage?.language ?: "-",
            textAlign = TextAlign.Center,
            style = androidx.tv.material3.MaterialTheme.typography.titleMedium
        )
        Icon(
            painter = painterResource(R.drawable.ic_speech_bubble_36px),
            contentDescription = stringResource(R.string.language),
            modifier = Modifier.size(18.dp)
        )
    }
}

/**
 * Lays out the audio, subtitle and size groups and links their focus. Up and down move between
 * groups, and left from the size row returns to the subtitle list.
 */
@Composable
internal fun TrackSelectors(
    languageTracks: LanguageTracks,
    selectAudioLanguage: (LanguageTrack) -> Unit,
    selectSubtitleLanguage: (LanguageTrack?) -> Unit,
    onSubtitleSizeChanged: (SubtitleSize) -> Unit,
    onSubtitleSizeFocused: (SubtitleSize) -> Unit,
    close: () -> Unit,
    isTv: Boolean
) {
    // The audio group is shown only when there are at least two audio tracks to choose between.
    val hasMultipleAudioLanguages = languageTracks.audioLanguages.size > 1
    val subtitles = languageTracks.subtitleLanguages
    val hasSubtitles = subtitles.isNotEmpty()

    // Remembered for the life of the composable, so the links between groups stay stable across
    // recompositions.
    val audioSelectorFocusRequester = remember { FocusRequester() }
    val subtitleSelectorFocusRequester = remember { FocusRequester() }
    val sizeSelectorFocusRequester = remember { FocusRequester() }

    // Initial focus is only requested on TV
    var initialFocusRequested by remember(isTv) { mutableStateOf(!isTv) }

    // The audio selector takes the initial focus only if the selected audio track is listed
    val focusAudioSelector = hasMultipleAudioLanguages &&
        languageTracks.audioLanguages.any { it.language == languageTracks.selectedAudioLanguage?.language } &&
        languageTracks.selectedAudioLanguage?.language != null

    // Every selector writes its height here, so the value is whichever selector was positioned
    // last. It starts at 0, so a separator drawn before any measurement has zero length.
    var measuredHeight by remember { mutableIntStateOf(0) }

    // The audio list holds only non-null tracks, so the null check in select only guards the type.
    // Picking audio closes the overlay in every layout.
    if (hasMultipleAudioLanguages) {
        TrackSelector(
            label = stringResource(R.string.language__audio),
            list = languageTracks.audioLanguages,
            track = languageTracks.selectedAudioLanguage,
            select = { track ->
                track?.let(selectAudioLanguage)
                close()
            },
            focusRequester = audioSelectorFocusRequester,
            modifier = Modifier.onGloballyPositioned { coords ->
                measuredHeight = coords.size.height
            },
            nextFocusRequester = subtitleSelectorFocusRequester
        )
        // SideEffect runs after this composition is applied, so the requester is already attached
        // when focus is requested. Setting the flag recomposes without this block, which keeps the
        // request to one.
        if (!initialFocusRequested && focusAudioSelector) {
            SideEffect {
                audioSelectorFocusRequester.requestFocus()
                initialFocusRequested = true
            }
        }
    }
    // The first separator reads measuredHeight as it stood before this pass's selectors were
    // positioned. The value is updated later in layout, which triggers recomposition.
    if (hasMultipleAudioLanguages && hasSubtitles) {
        val density = LocalDensity.current
        SeparatorLine(isTv, with(density) { measuredHeight.toDp() })
    }
    if (hasSubtitles) {
        // The leading null is the Off entry at index 0. Selecting a subtitle track, or Off, passes
        // it straight through and does not close the overlay.
        TrackSelector(
            label = stringResource(R.string.language__subtitles),
            list = listOf(null) + subtitles,
            track = languageTracks.selectedSubtitleLanguage,
            select = selectSubtitleLanguage,
            focusRequester = subtitleSelectorFocusRequester,
            modifier = Modifier.onGloballyPositioned { coords ->
                measuredHeight = coords.size.height
            },
            nextFocusRequester = sizeSelectorFocusRequester,
            previousFocusRequester = if (hasMultipleAudioLanguages) audioSelectorFocusRequester else FocusRequester.Default
        )
        val density = LocalDensity.current
        SeparatorLine(isTv, with(density) { measuredHeight.toDp() })
        // On TV, clicking a size also closes the overlay. Elsewhere it only updates the pending
        // size.
        TrackSizeSelector(
            onFocused = onSubtitleSizeFocused,
            onSelected = { size ->
                onSubtitleSizeChanged(size)
                if (isTv) close()
            },
            firstItemFocusRequester = sizeSelectorFocusRequester,
            leftFocusRequester = subtitleSelectorFocusRequester,
            modifier = Modifier.onGloballyPositioned { coords ->
                measuredHeight = coords.size.height
            }
        )
        // This runs when no audio group took focus. For example, with audio [sv, en] and no audio
        // selected, focusAudioSelector is false and the subtitle list receives the initial focus.
        if (!initialFocusRequested && !focusAudioSelector) {
            SideEffect {
                subtitleSelectorFocusRequester.requestFocus()
                initialFocusRequested = true
            }
        }
    }
}

/**
 * Row of buttons, one per SubtitleSize entry, each showing the entry's name. Focusing a button
 * reports its size through onFocused, and clicking reports it through onSelected.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun TrackSizeSelector(
    onFocused: (SubtitleSize) -> Unit,
    onSelected: (SubtitleSize) -> Unit,
    firstItemFocusRequester: FocusRequester,
    leftFocusRequester: FocusRequester,
    modifier: Modifier = Modifier
) {
    val isPortrait = isPortrait()

    // The column is centred in portrait and starts at the left in landscape, where the title is
    // also indented by 16 dp.
    Column(
        modifier = modifier,
        horizontalAlignment = if (isPortrait) Alignment.CenterHorizontally else Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.language__subtitles_size),
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier.padding(
                start = if (isPortrait) 0.dp else 16.dp,
                bottom = 8.dp
            )
        )
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = if (isPortrait) Arrangement.Center else Arrangement.Start
        ) {
            // Entry 0 reuses the requester handed in, so other groups can move focus straight to
            // the first size. The list is rebuilt only if that requester changes.
            val focusRequesters = remember(firstItemFocusRequester) {
                List(SubtitleSize.entries.size) { i ->
                    if (i == 0) firstItemFocusRequester else FocusRequester()
                }
            }
            SubtitleSize.entries.forEachIndexed { index, size ->
                val itemFocusRequester = focusRequesters[index]
                // Disabling minimum interactive size enforcement stops Material3 from padding each
                // button out to the minimum touch target, which keeps the row compact.
                CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
                    PlayerButton(
                        onClick = { onSelected(size) },
                        modifier = Modifier
                            .focusRequester(itemFocusRequester)
                            .focusProperties {
                                // Left from the first size leaves the row for the subtitle list.
                                // Every other button moves left to its neighbour.
                                left = if (index == 0) leftFocusRequester else focusRequesters[index - 1]
                                // Clamped to the last index, so right on the last button points at
                                // itself. With four entries, index 3 gives min(4, 3) = 3, and
                                // focus stays put.
                                right = focusRequesters[(index + 1).coerceAtMost(focusRequesters.lastIndex)]
                            }
                            .onFocusChanged { if (it.isFocused) onFocused(size) }
                    ) {
                        Text(text = size.name)
                    }
                }
            }
        }
    }
}

/**
 * Vertical list of track buttons under a title, with the current track drawn in the selected
 * colour. A null entry is shown as the Off label.
 */
@Composable
internal fun TrackSelector(
    label: String,
    list: List<LanguageTrack?>,
    track: LanguageTrack?,
    select: (LanguageTrack?) -> Unit,
    focusRequester: FocusRequester,
    modifier: Modifier = Modifier,
    nextFocusRequester: FocusRequester = FocusRequester.Default,
    previousFocusRequester: FocusRequester = FocusRequester.Default,
) {
    Column(
        modifier = modifier
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.titleSmall,
            modifier = Modifier.padding(bottom = 8.dp)
        )
        // The shared requester goes on the selected item's button, or on the first shown button
        // when the selected item has no button.
        val shown = list.map { it == null || it.languageTrackLabel(false) != null }
        // Example: for list [null, sv, en] with track = en and every entry shown, focusIndex is 2.
        // If track matches nothing shown, it falls back to 0. If nothing is shown at all, indexOf
        // gives -1, and no button gets the shared requester.
        val focusIndex = list.indices.firstOrNull { shown[it] && list[it] == track }
            ?: shown.indexOf(true)
        list.forEachIndexed { index, trackItem ->
            val isSelected = trackItem == track
            val name = if (trackItem == null) {
                stringResource(R.string.language_off)
            } else {
                // Tracks without a label produce no button at all, although they keep their place
                // in list.
                trackItem.languageTrackLabel(false) ?: return@forEachIndexed
            }
            // Only the button at focusIndex carries the shared requester, so focusing the
            // selector lands on the current choice. When no subtitle is selected, track is null
            // and matches the leading Off entry.
            val itemFocusRequester = if (index == focusIndex) {
                focusRequester
            } else {
                remember { FocusRequester() }
            }
            // The index checks use positions in list, not positions among the buttons shown. Only
            // the entry at list index 0 links up to previousFocusRequester, and only the entry at
            // lastIndex links down to nextFocusRequester.
            val itemModifier = Modifier
                .focusRequester(itemFocusRequester)
                .focusProperties {
                    if (index == 0) {
                        up = previousFocusRequester
                    }
                    if (index == list.lastIndex) {
                        down = nextFocusRequester
                    }
                }
            PlayerButton(
                onClick = { select(trackItem) },
                modifier = itemModifier
            ) {
                // A null track matches a null current track, so Off is highlighted when no
                // subtitle is selected.
                androidx.tv.material3.Text(
                    text = name,
                    textAlign = TextAlign.Center,
                    color = if (isSelected) colorResource(R.color.button_selected_text_color) else Color.Unspecified
                )
            }
        }
    }
}

/**
 * Draws the preview string at the given size's text size, centred.
 */
@Composable
internal fun TextSizePreview(
    previewSubtitleSize: SubtitleSize,
    modifier: Modifier = Modifier
) {
    Text(
        text = stringResource(R.string.language__subtitles_size__preview),
        modifier = modifier,
        fontSize = previewSubtitleSize.textSize,
        textAlign = TextAlign.Center
    )
}

// The invisible largest-size preview keeps the box height constant across sizes
@Composable
internal fun ConstantDimensionTextSizePreview(
    selectedSubtitleSize: SubtitleSize,
    modifier: Modifier = Modifier
) {
    // Both previews are aligned to the bottom centre, so the visible text stays on the same bottom
    // line at every size.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.BottomCenter,
    ) {
        TextSizePreview(
            previewSubtitleSize = selectedSubtitleSize,
            modifier = Modifier.fillMaxWidth(),
        )
        // Alpha 0 hides this text but keeps its layout size, so the box is always as tall as the
        // Huge preview.
        TextSizePreview(
            previewSubtitleSize = SubtitleSize.Huge,
            modifier = Modifier.fillMaxWidth().alpha(0f)
        )
    }
}

/**
 * Design-time preview of the portrait selector, with a dark colour scheme and a test player.
 */
@Preview(showSystemUi = true)
@Composable
internal fun PreviewLanguageSelectorPortrait() {
    val uiTestPlayer = createUiTestPlayer()
    // Assumes the test player's languageTracks already holds a value; the non-null assertion
    // throws otherwise.
    val languageTracks =
        uiTestPlayer.languageTracks.collectAsStateWithLifecycle().value!!
    MaterialTheme(
        colorScheme = darkColorScheme(),
        typography = createTypography(FontFamily.Default)
    ) {
        LanguageSelector(
            languageTracks = languageTracks,
            selectAudioLanguage = { },
            selectSubtitleLanguage = { },
            selectSubtitleSize = {},
            close = { },
            enabled = true
        )
    }
}

/**
 * Draws nothing on TV. In portrait it draws a horizontal rule, and in landscape a vertical rule.
 */
@Composable
internal fun SeparatorLine(
    isTv: Boolean,
    height: Dp?,
) {
    if (isTv) return

    val isPortrait = isPortrait()

    when {
        // The padding comes before fillMaxWidth and the background, so the 1 dp rule is inset 70
        // dp from each side.
        isPortrait -> Spacer(
            Modifier
                .height(1.dp)
                .padding(horizontal = 70.dp)
                .fillMaxWidth()
                .background(Color.Gray.copy(alpha = 0.25f), RectangleShape)
        )

        // In landscape the separator is a vertical 1 dp line whose height is the last measured
        // selector height.
        height != null ->
            Spacer(
                Modifier
                    .width(1.dp)
                    .height(height)
                    .background(Color.Gray.copy(alpha = 0.25f), RectangleShape)
            )

        else -> Unit
    }
}
