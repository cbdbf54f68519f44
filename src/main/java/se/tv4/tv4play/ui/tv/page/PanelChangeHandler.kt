/*
 * Reacts to content page panel focus and clip selection by updating header and background state in
 * contentPageViewModel or by emitting playback actions. caseIndex 0 sets the header and background
 * according to the panel type. For a SinglePanel linking a plain Series, it instead starts a
 * fetch, stores it in loadMoreJob after cancelling any earlier job there, and registers a
 * completion handler. Any other caseIndex emits StartClipPlayback carrying the chosen clip, the
 * current clip list and the panel id.
 */
package se.tv4.tv4play.ui.tv.page

import se.tv4.tv4play.domain.model.content.clip.Clip
import se.tv4.tv4play.domain.model.content.panel.ChannelPanel
import se.tv4.tv4play.domain.model.content.panel.EpisodesPanel
import se.tv4.tv4play.domain.model.content.panel.LivePanel
import se.tv4.tv4play.domain.model.content.panel.PagesPanel
import se.tv4.tv4play.domain.model.content.panel.Panel
import se.tv4.tv4play.domain.model.content.panel.SinglePanel
import se.tv4.tv4play.domain.model.content.panel.SportEventsPanel
import se.tv4.tv4play.domain.model.content.panel.ThemePanel
import se.tv4.tv4play.domain.model.content.series.Series
import se.tv4.tv4play.domain.model.content.series.SeriesWithPersonalizedContent
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel.BackgroundState
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel.ContentPageAction
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel.HeaderState.Hidden
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel.HeaderState.ShowSinglePanel
import se.tv4.tv4play.ui.tv.page.TVContentPageViewModel.HeaderState.ShowThemePanel

/**
 * caseIndex 0 expects a Panel, an optional Boolean and an optional PanelMetaData, and any other
 * index expects a Clip, a List of Clip and a String. Mismatched arguments make the casts throw.
 */
class PanelChangeHandler(
    val fragment: BaseContentPageFragment,
    val caseIndex: Int,
) : Function3<Any, Any?, Any?, Unit> {
    override fun invoke(p1: Any, p2: Any?, p3: Any?) {
        when (caseIndex) {
            0 -> {
                val panel = p1 as Panel
                // Nullable casts let a null favorite flag or null metadata pass through to the
                // header state unchanged.
                val isFavorite = p2 as Boolean?
                val metaData = p3 as PanelMetaData?
                val headerStateFlow = fragment.contentPageViewModel.headerStateFlow
                // Panel types not named below fall to the else branch, which leaves both the
                // header and the background as they were.
                when (panel) {
                    is SinglePanel -> {
                        // The background is set for every SinglePanel before the branch, so the
                        // fetch path and the direct header path both get it.
                        fragment.contentPageViewModel.updateBackground(
                            image = panel.images.image16x9,
                            trailer = panel.trailer,
                        )

                        // A SeriesWithPersonalizedContent already carries its personalized data,
                        // so only a plain Series triggers a fetch, and every other link asset
                        // shows the header at once.
                        if ((panel.linkAsset is Series) && (panel.linkAsset !is SeriesWithPersonalizedContent)) {
                            // Cancelling first means that when focus moves quickly across series
                            // panels, only the latest fetch is left running in loadMoreJob.
                            fragment.contentPageViewModel.loadMoreJob?.cancel(null)
                            val job = fragment.contentPageViewModel
                                .fetchAndFocusPersonalizedSinglePanelAsync(
                                    panel = panel,
                                    isFavorite = isFavorite,
                                    panelMetaData = metaData,
                                )
                            fragment.contentPageViewModel.loadMoreJob = job
                            // invokeOnCompletion runs the handler once the job finishes, whether
                            // it completes normally, fails or is cancelled.
                            job.invokeOnCompletion(
                                CompletedJobClearer(fragment.contentPageViewModel, 3),
                            )
                        } else {
                            headerStateFlow.value = ShowSinglePanel(
                                singlePanel = panel,
                                isFavorite = isFavorite,
                                panelMetaData = metaData,
                            )
                        }
                    }

                    is ThemePanel -> {
                        headerStateFlow.value = ShowThemePanel(
                            themePanel = panel,
                            panelMetaData = metaData,
                        )
                        // A theme panel shows its own header but resets to the default background,
                        // unlike a single panel, which uses its image and trailer.
                        fragment.contentPageViewModel.backgroundStateFlow.value = BackgroundState.ShowDefaultBackground
                    }

                    is EpisodesPanel,
                    is ChannelPanel,
                    is SportEventsPanel,
                    is LivePanel,
                    is PagesPanel,
                    -> {
                        // For these list-style panels the header is hidden and the background
                        // reset, clearing whatever the previously focused panel showed.
                        fragment.contentPageViewModel.headerStateFlow.value = Hidden
                        fragment.contentPageViewModel.backgroundStateFlow.value = BackgroundState.ShowDefaultBackground
                    }

                    else -> Unit
                }
            }

            else -> {
                val clip = p1 as Clip
                val currentClipItems = p2 as List<Clip>
                val panelId = p3 as String
                // The whole current clip list is emitted along with the chosen clip, so the action
                // receives the clip's neighbours as well as the clip itself.
                fragment.contentPageViewModel
                    .actionFlow.tryEmit(ContentPageAction.StartClipPlayback(clip, currentClipItems, panelId))
            }
        }
    }
}
