/*
 * Handles a value observed for the similar-titles activity, chosen by kind. Kind 0 treats the
 * value as a list and keeps only its ImpressionEvent items. It then drops those the impression
 * cache reports as already seen and sends the rest to the tracking manager. Any other kind casts
 * the value to the view model State and updates the screen: the loading background is shown only
 * for Loading, and ShowContent fills the highlight list.
 */
package se.tv4.tv4play.ui.tv.cdp

import fi.welnevik.R
import kotlin.Unit
import se.tv4.tv4play.domain.model.content.program.ProgramAsset
import se.tv4.tv4play.services.tracking.content.AssetMetaData
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import se.tv4.tv4play.services.tracking.events.ImpressionEvent
import se.tv4.tv4play.ui.common.widgets.view.setVisible
import se.tv4.tv4play.ui.tv.lists.highlight.model.TV4HighlightListItem

class CdpSimilarTitlesStateObserver(
    val activity: CdpSimilarTitlesActivity,
    val kind: Int,
) : Function1<Any, Unit> {

    override fun invoke(value: Any) {
        when (kind) {
            0 -> {
                activity.trackingManager.value.trackImpressionEvents(
                    activity.impressionCache.filterNewImpressions((value as List<*>).filterIsInstance<ImpressionEvent>())
                )
            }

            else -> with(activity) {
                // The cast throws if a value of another type reaches this branch.
                when (val state = value as CdpSimilarTitlesViewModel.State) {
                    CdpSimilarTitlesViewModel.State.ErrorLoadingSimilarTitles -> {
                        binding.loadingView.background.setVisible(false)
                    }

                    CdpSimilarTitlesViewModel.State.Loading -> {
                        binding.loadingView.background.setVisible(true)
                    }

                    is CdpSimilarTitlesViewModel.State.ShowContent -> {
                        binding.loadingView.background.setVisible(false)
                        val similarTitles = state.similarTitles
                        val similarTitlesContainer = binding.similarTitlesList
                        // The header text and every item's panel title come from the same string
                        // resource.
                        similarTitlesContainer.setHeader(similarTitlesContainer.context.getString(R.string.program_page__similar_titles), null)

                        // Each asset becomes one item, in the order of similarTitles.
                        similarTitlesContainer.highlightAdapter.submitList(
                            similarTitles.map { asset ->
                                val assetMetaData = AssetMetaData(
                                    PanelMetaData(
                                        pageName(),
                                        null,
                                        similarTitlesContainer.context.getString(R.string.program_page__similar_titles),
                                        0
                                    ),
                                    asset.id
                                )
                                // Each item gets the asset, its 16:9 main image URL, its tracking
                                // metadata and two callbacks that both open the program page.
                                TV4HighlightListItem(
                                    asset,
                                    asset.images.main16x9.url,
                                    assetMetaData,
                                    {
                                        // This callback passes the whole AssetMetaData, while the
                                        // one below passes only its PanelMetaData; both use the
                                        // metadata built for this asset, whose panel position is 0
                                        // for every item.
                                        openProgramPage(asset, assetMetaData)
                                    },
                                    {
                                        openProgramPage(asset, assetMetaData.panelMetaData)
                                    }
                                )
                            }
                        )
                    }
                }
            }
        }
    }
}
