/*
 * Handles one kind of callback from a content page, chosen by the kind code fixed at construction.
 * Kinds 0 to 4 track impressions, load more panel items, open a program, or show an episode or
 * clip in the header and background. Every other kind renders a ContentPageState into the page.
 * Every branch casts the untyped value to the type it expects, so a value of the wrong type throws
 * ClassCastException.
 */
package se.tv4.tv4play.ui.tv.page

import se.tv4.tv4play.domain.model.content.Asset
import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.util.DateTimeUtils
import se.tv4.tv4play.ui.common.page.models.ContentPageItem
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.domain.model.content.panel.MediaPanelCardDisplayRatio
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.domain.model.content.series.Episode
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.ui.common.dialogs.ErrorDialog
import se.tv4.tv4play.ui.common.page.models.ContentPageState
import se.tv4.tv4play.ui.common.widgets.labels.createClipLabelParams
import se.tv4.tv4play.ui.common.widgets.labels.createEpisodeLabelParams
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.tv.page.headers.AssetHeaderContent
import timber.log.Timber

class ContentPageCallback(
    private val fragment: BaseContentPageFragment,
    private val kind: Int
) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        // Kind codes: 0 is impressions, 1 is a panel id, 2 is an asset to open, 3 is an episode, 4
        // is a clip, and anything else is a page state.
        when(kind) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val impressions = value as List<Nothing>
                // Only the impressions returned by impressionCache.filterNewImpressions are passed
                // on to tracking.
                fragment.trackingManager.trackImpressionEvents(
                    fragment.impressionCache.filterNewImpressions(impressions)
                )
            }
            1 -> {
                val panelId = value as String
                fragment.contentPageViewModel.fetchMorePanelItems(panelId)
            }
            2 -> {
                val programAsset = value as Asset // a program, or a sport event card (ActionLambda kind 0)
                // The safe cast yields null for any asset that is not a Series, so only a Series
                // with a non-null subtitle opens a page. For example, a Series with subtitle "abc"
                // opens page "abc" as REGULAR_PAGE, while an Episode with id "42" emits
                // OpenCDP("42").
                val page =
                    (programAsset as? Series)?.subtitle
                if (page == null)
                    // tryEmit does not suspend; if the flow cannot take the action right away, it
                    // returns false and the action is dropped.
                    fragment.contentPageViewModel.actionFlow.tryEmit(
                        TVContentPageViewModel.ContentPageAction.OpenCDP(programAsset.id)
                    )
                else
                    fragment.contentPageViewModel.openContentPage(
                        page, PageType.REGULAR_PAGE
                    )
            }
            3 -> {
                val episode = value as Episode
                // The header shows the series title, or an empty string when there is none, above
                // the episode title, with a landscape ratio.
                fragment.contentPageViewModel.headerStateFlow.value =
                    TVContentPageViewModel.HeaderState.ShowAsset(
                        AssetHeaderContent(
                            episode.seriesTitle ?: "",
                            episode.title,
                            "",
                            createEpisodeLabelParams(episode),
                            null
                        ),
                        MediaPanelCardDisplayRatio.LANDSCAPE
                    )
                fragment.contentPageViewModel.updateBackground(
                    episode.image16x9, null
                )
            }
            4 -> {
                val clip = value as Clip
                // The clip title fills both title slots of the header, because a clip has no
                // series title here.
                fragment.contentPageViewModel.headerStateFlow.value =
                    TVContentPageViewModel.HeaderState.ShowAsset(
                        AssetHeaderContent(
                            clip.title,
                            clip.title,
                            "",
                            createClipLabelParams(clip) { DateTimeUtils.gmtCalendar() },
                            null
                        ),
                        MediaPanelCardDisplayRatio.LANDSCAPE
                    )
                fragment.contentPageViewModel.updateBackground(
                    clip.image16x9, null
                )
            }
            else -> {
                // The checks run in order, so an error wins even when items are present. A state
                // that is not loading, has no items and has no error matches no case and leaves
                // the view as it is.
                val state = value as ContentPageState
                when {

                    // If something went wrong, display an error
                    state.error != null -> {
                        // binding!! throws if the view has already been destroyed when a state
                        // arrives.
                        fragment.binding!!.backgroundContainer.background
                            .setVisible(
                                false
                            )
                        Timber.d(state.error?.cause, "Failed to load category page")
                        // Retry runs ContentPageTask kind 5, which falls to that task's else
                        // branch and calls fetchPage(true).
                        ErrorDialog.show(
                            fragment.requireContext(),
                            { ContentPageTask(fragment, 5).invoke() }
                        )
                    }

                    // If the state is loading and there are no items, show the background and clear the panels
                    state.isLoading && state.hasItems.not() -> {
                        fragment.binding!!.backgroundContainer
                            .background.setVisible(
                                true
                            )
                        // Panels are cleared so that stale panels are not shown while the first
                        // load runs; a null carousel skips this.
                        fragment.carousel?.setPanels(emptyList())
                    }

                    // If there are items, hide the background and display them
                    state.hasItems -> {
                        fragment.binding!!
                            .backgroundContainer.background
                            .setVisible(
                                false
                            )
                        // Items that are not ContentPageItem are dropped before the carousel gets
                        // them.
                        fragment.carousel?.setPanels(state.items.filterIsInstance<ContentPageItem>())
                    }
                }
            }
        }
    }
}
