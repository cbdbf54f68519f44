package se.tv4.tv4play.services.clip

import se.tv4.tv4play.domain.model.content.page.PageWithPanels
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.common.util.livedata.MutableLiveState

/**
 * Loads the clips page (or a single clips panel, or an asset's clips panels) and pages its panels
 * and panel items; the result is published in [pageState].
 */
interface ClipsPageUseCase {
    val pageState: MutableLiveState<RequestState<PageWithPanels>>

    fun loadPage(pageId: String)

    fun loadSinglePanel(panelId: String, title: String)

    fun loadMoreItems(panelId: String)

    fun loadMorePanels(pageId: String)

    fun loadMoreIfNeeded(currentIndex: Int, thresholdIndex: Int)

    fun loadAssetPanels(assetId: String)
}
