/*
 * Builds the in-player episode picker: a row of season tabs above a horizontal RecyclerView of
 * episodes embedded through AndroidView. Both parts read one PlayerEpisodesViewModel. Tapping a
 * tab asks it to select and fetch a season, and its season and series flows are combined into
 * adapter items for the episode list. Two focus requesters link the parts, so focus moves down
 * from any tab into the list and up from the list to the selected tab. Choosing an episode first
 * closes the picker, then reports the episode.
 */
package se.tv4.tv4play.ui.mobile.player

import android.content.Context
import android.view.View
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import se.tv4.tv4play.domain.model.content.series.UpcomingEpisode
import se.tv4.nordicplayer.ui.isPortrait
import se.tv4.nordicplayer.ui.FocusableTabTextButton
import se.tv4.nordicplayer.util.modifyIf
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.common.player.ui.LoadingSpinner
import se.tv4.tv4play.ui.common.player.viewmodel.PlayerEpisodesViewModel
import se.tv4.tv4play.ui.common.util.dpToPx
import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView
import se.tv4.tv4play.ui.tv.page.adapters.EpisodesPanelAdapter

/**
 * Creates the horizontal episode list for the AndroidView factory, so it runs when the view is
 * first created; the seasons requester is captured here to send upward focus back to the tabs.
 */
internal fun createEpisodeListView(
    episodesAdapter: EpisodesPanelAdapter,
    seasonsFocusRequester: FocusRequester,
    context: Context,
): TV4BasicListView =
    TV4BasicListView(context).apply {
        id = View.generateViewId()
        clipChildren = false
        clipToPadding = false
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        orientation = LinearLayoutManager.HORIZONTAL
        distanceBetweenItems = context.dpToPx(20)
        firstItemBeginDistance = context.dpToPx(24)
        adapter = episodesAdapter
        // For upward focus the selected tab's requester takes focus; the callback returns null for
        // every direction, up included.
        onInterceptFocusSearch = { _, direction, _, _, _ ->
            if (direction == View.FOCUS_UP) {
                seasonsFocusRequester.requestFocus()
            }
            null
        }
    }

@Composable
fun EpisodeSelector(
    expanded: Boolean,
    playerEpisodesViewModel: PlayerEpisodesViewModel,
    trackingPageName: String,
    trackingManager: TrackingManager,
    onEpisodeSelected: (Episode) -> Unit,
    onClose: () -> Unit,
) {
    // The portrait layout applies only when the picker is not expanded: with expanded true the
    // other layout is used whatever the device orientation.
    val isPortrait = !expanded && isPortrait()

    // In portrait the panel fills the height and sits at the top; otherwise it fills the screen
    // and Arrangement.Bottom pushes it to the bottom.
    Column(
        modifier =
            Modifier
                .modifyIf(isPortrait) { fillMaxHeight() }
                .modifyIf(!isPortrait) { fillMaxSize() },
        verticalArrangement = if (isPortrait) Arrangement.Top else Arrangement.Bottom,
        horizontalAlignment = Alignment.Start,
    ) {

        // Modifier order matters: the first top padding (32dp in portrait) lies outside the
        // background and leaves a gap above it, while the second padding (32dp on top when
        // expanded, 32dp or 16dp at the bottom) lies inside the background.
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(top = if (isPortrait) 32.dp else 0.dp)
                    .withDimmedBackground()
                    .padding(
                        top = if (expanded) 32.dp else 0.dp,
                        bottom = if (isPortrait) 32.dp else 16.dp,
                    ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            if (!expanded) {
                TextButton(
                    onClick = onClose,
                ) {}
            }
            // Shared by tabs and list: the selected tab registers seasonsFocusRequester and the
            // list registers episodesFocusRequester, so each side can move focus straight to the
            // other.
            val seasonsFocusRequester = remember { FocusRequester() }
            val episodesFocusRequester = remember { FocusRequester() }

            SeasonTabs(
                seasonsFocusRequester = seasonsFocusRequester,
                episodesFocusRequester = episodesFocusRequester,
                viewModel = playerEpisodesViewModel,
                isPortrati = isPortrait,
            )

            // Remembered against both callbacks, so a new lambda is made only when one of them
            // changes; it calls onClose before onEpisodeSelected.
            val onCloseCallback =
                remember(onClose, onEpisodeSelected) {
                    { episode: Episode ->
                        onClose()
                        onEpisodeSelected(episode)
                    }
                }
            SeasonEpisodes(
                seasonsFocusRequester = seasonsFocusRequester,
                episodesFocusRequester = episodesFocusRequester,
                viewModel = playerEpisodesViewModel,
                trackingPageName = trackingPageName,
                trackingManager = trackingManager,
                onEpisodeSelected = onCloseCallback,
            )
        }
    }
}
@Composable
internal fun SeasonEpisodes(
    seasonsFocusRequester: FocusRequester,
    episodesFocusRequester: FocusRequester,
    viewModel: PlayerEpisodesViewModel,
    trackingPageName: String,
    trackingManager: TrackingManager,
    onEpisodeSelected: (Episode) -> Unit,
) {
    // Built once with no remember keys, so the tracking name, tracking manager, selection callback
    // and view model captured here stay those of the first composition; the load-more callback
    // asks the view model for more episodes.
    val episodesAdapter =
        remember {
            EpisodesPanelAdapter(
                "",
                PanelMetaData(trackingPageName, null, null, -1),
                onEpisodeSelected,
                {},
                { viewModel.loadMoreEpisodes() },
                trackingManager,
                hasUnlockedContent = false,
            )
        }

    // Stays false until the collector receives a non-empty item list, and turns false again on any
    // empty list; it drives both the spinner and the list's alpha.
    val episodesVisible: MutableState<Boolean> = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        // combine waits until both flows have emitted, then rebuilds the items on every change of
        // either; a series value that is not an UpcomingEpisode maps to null, so no upcoming item
        // is added.
        combine(viewModel.season, viewModel.series.map { it as? UpcomingEpisode }) { season, upcomingEpisode ->
            SeasonEpisodesItems(season, upcomingEpisode)()
        }.collectLatest { items ->
            SeasonEpisodesCollector(episodesAdapter, episodesVisible)(items)
        }
    }

    Box(
        modifier = Modifier,
    ) {
        // The spinner is drawn over the list while it is hidden; the list stays in the layout at
        // alpha 0, so the Box keeps at least the list's 170dp minimum height plus its top padding.
        if (!episodesVisible.value) {
            LoadingSpinner(
                false,
                modifier =
                    Modifier
                        .align(Alignment.Center),
            )
        }
        // The focus requester sits on the AndroidView so that the tabs can move focus down into
        // the embedded RecyclerView.
        AndroidView(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 170.dp)
                    .focusRequester(episodesFocusRequester)
                    .padding(top = 8.dp)
                    .alpha(if (episodesVisible.value) 1f else 0f),
            factory = { context ->
                createEpisodeListView(
                    episodesAdapter,
                    seasonsFocusRequester,
                    context,
                )
            },
        )
    }
}

@Composable
internal fun SeasonTabs(
    seasonsFocusRequester: FocusRequester,
    episodesFocusRequester: FocusRequester,
    viewModel: PlayerEpisodesViewModel,
    isPortrati: Boolean,
) {
    // Each element here is a season with an id and a title; the selected id comes from a separate
    // flow, so the highlighted tab can change without the list changing.
    val episodes = viewModel.episodes.collectAsStateWithLifecycle().value
    val selectedSeasonId = viewModel.seasonId.collectAsStateWithLifecycle().value
    if (episodes.isEmpty()) {
        LoadingSpinner(
            false,
            modifier =
                Modifier
                    .modifyIf(isPortrati) { wrapContentSize(Alignment.Center) }
                    .modifyIf(!isPortrati) { wrapContentSize(Alignment.CenterStart).padding(24.dp) },
        )
    }
    val firstSeason = episodes.firstOrNull()
    val lastSeason = episodes.lastOrNull()
    val tabScrollState = rememberLazyListState()
    LazyRow(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
        state = tabScrollState,
        horizontalArrangement = Arrangement.Start,
    ) {
        items(episodes, key = { season -> season.id }) { season ->
            val isSelected = season.id == selectedSeasonId
            // Only the selected tab uses the shared requester, so upward focus from the episode
            // list and the focus request below both land on it; every other tab gets a requester
            // of its own.
            val focusRequester =
                if (isSelected) {
                    seasonsFocusRequester
                } else {
                    remember { FocusRequester() }
                }
            val itemModifier =
                Modifier
                    .padding(end = 4.dp)
                    .focusRequester(focusRequester)
                    .focusProperties {
                        // Keep focus on the first/last tab instead of leaving the row, and go down to the episodes.
                        if (season == firstSeason) {
                            left = focusRequester
                        }
                        if (season == lastSeason) {
                            right = focusRequester
                        }
                        down = episodesFocusRequester
                    }
            // A tap only asks the view model to select and fetch; the tab becomes selected once
            // seasonId emits the new id.
            FocusableTabTextButton(
                onClick = { viewModel.selectAndFetchSeason(season.id) },
                modifier = itemModifier,
                selected = isSelected,
            ) {
                Text(
                    text = season.title,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
            if (isSelected) {
                // The effect starts when this tab becomes selected, or when a selected tab enters
                // composition again, for example after being scrolled back into view, and moves
                // focus to it.
                LaunchedEffect(Unit) {
                    seasonsFocusRequester.requestFocus()
                }
            }
        }
    }

    // Keyed on the selected id and the season list: the scroll runs again whenever either changes.
    // If the id is not in the list, nothing scrolls.
    selectedSeasonId?.let { id ->
        val seasonTabIndex = with(LocalDensity.current) { 50.dp.toPx() }.roundToInt()
        LaunchedEffect(id, episodes) {
            val index = episodes.indexOfFirst { season -> season.id == id }
            if (index >= 0) {
                // Brings the selected tab into view by its index, with 50dp converted to pixels as
                // the scroll offset; at a density of 2.0 that offset is 100 px.
                tabScrollState.animateScrollToItem(
                    index = index,
                    scrollOffset = seasonTabIndex,
                )
            }
        }
    }
}
