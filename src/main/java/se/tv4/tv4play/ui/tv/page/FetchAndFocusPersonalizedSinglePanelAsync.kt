/*
 * Loads the personalized version of one single panel and then shows it in the page header. On
 * success, the fetched panel replaces the old one in the view model's loaded page, if one is
 * loaded, before the header is set. On a RemoteApiException, the header shows the panel as passed
 * in, so the header is set either way. Other exceptions reach the caller.
 */
package se.tv4.tv4play.ui.tv.page

import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.content.panel.SinglePanel
import se.tv4.tv4play.services.tracking.content.PanelMetaData
import timber.log.Timber

class FetchAndFocusPersonalizedSinglePanelAsync(
    private val model: TVContentPageViewModel,
    private val panel: SinglePanel,
    private val isFavorite: Boolean?,
    private val panelMetaData: PanelMetaData?
) {
    suspend operator fun invoke() {
        try {
            val personalizedPanel = model.fetchPersonalizedSeries(panel)
            model.page?.let {
                model.updatePageState(it.replacePanel(personalizedPanel))
            }
            model.headerStateFlow.value = TVContentPageViewModel.HeaderState.ShowSinglePanel(
                isFavorite,
                personalizedPanel,
                panelMetaData
            )
        } catch (err: RemoteApiException) {
            Timber.e(err, "Failed to updated single panel with personalized series")

            model.headerStateFlow.value = TVContentPageViewModel.HeaderState.ShowSinglePanel(
                isFavorite,
                panel,
                panelMetaData
            )
        }
    }
}
