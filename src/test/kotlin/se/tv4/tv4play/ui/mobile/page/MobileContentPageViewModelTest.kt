package se.tv4.tv4play.ui.mobile.page

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.domain.model.content.panel.Panel
import se.tv4.tv4play.ui.common.page.models.ContentPageConfig
import se.tv4.tv4play.ui.common.page.models.ContentPageItem
import se.tv4.tv4play.ui.common.page.models.ContentPageLimits
import se.tv4.tv4play.ui.common.page.models.ContentPageState
import se.tv4.tv4play.ui.mobile.StandInServersTest

/**
 * The phone content page view model's branches, as the app's graph builds it: a page cut by its panel limit loads
 * the rest on demand, an alphabetical page becomes title and program cells, an unknown page ends in an error.
 */
@RunWith(RobolectricTestRunner::class)
class MobileContentPageViewModelTest : StandInServersTest() {
    @Test
    fun aPageWithMorePanelsThanItsLimitEndsInLoadMoreAndLoadsTheRestAfterThem() {
        // The start page's items as such are ContentPageFragmentTest's path; here only the panel limit's branch.
        val before = System.currentTimeMillis()
        val viewModel = viewModel("start", PageType.REGULAR_PAGE, panelLimit = 2)
        viewModel.loadPage(resetState = true)
        val first = await(viewModel) { !it.isLoading && it.items.isNotEmpty() }

        val firstItems = first.items.map { it as ContentPageItem }
        // Two panels, then the load-more cell because the page has more panels.
        assertEquals(ContentPageItem.ItemType.LOAD_MORE_CELL, firstItems.last().type)
        val firstPanels = firstItems.mapNotNull { it.data as? Panel }.map { it.id }
        assertEquals(listOf("panel-continue", "panel-popular"), firstPanels)
        assertEquals(1, firstItems[1].tracking?.panelRowIndex)
        // The load is stamped with the app clock's time.
        assertTrue(first.lastLoadedMetadata.timestamp!! >= before)

        viewModel.fetchMoreItems()
        val more = await(viewModel) { state -> state.items.count { (it as ContentPageItem).data is Panel } > 2 }
        val morePanels = more.items.mapNotNull { (it as ContentPageItem).data as? Panel }.map { it.id }
        // The next panels are added after the ones already shown.
        assertEquals(listOf("panel-continue", "panel-popular"), morePanels.take(2))
        assertEquals(listOf("panel-live", "panel-channels"), morePanels.drop(2).take(2))
    }

    @Test
    fun alphabeticalPageBecomesTitleAndProgramCells() {
        val viewModel = viewModel("all", PageType.STATIC_ALPHABETICAL, panelLimit = 10)
        viewModel.loadPage(resetState = true)
        val state = await(viewModel) { !it.isLoading && (it.items.isNotEmpty() || it.error != null) }

        assertNull(state.error)
        val items = state.items.map { it as ContentPageItem }
        assertEquals(ContentPageItem.ItemType.TITLE_CELL, items.first().type)
        assertTrue(items.any { it.type == ContentPageItem.ItemType.PROGRAM_CELL })
    }

    @Test
    fun unknownPageEndsInErrorWithoutItems() {
        val viewModel = viewModel("no-such-page", PageType.REGULAR_PAGE, panelLimit = 10)
        viewModel.loadPage(resetState = true)
        val state = await(viewModel) { !it.isLoading }

        assertTrue(state.error != null)
        assertTrue(state.items.isEmpty())
    }

    private fun await(viewModel: MobileContentPageViewModel, done: (ContentPageState) -> Boolean): ContentPageState {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            val state = viewModel.pageStateLiveData.value
            if (state != null && done(state)) return state
            Thread.sleep(20)
        }
        val state = viewModel.pageStateLiveData.value!!
        assertFalse("timed out in state $state", true)
        return state
    }

    /** The view model from the graph the application started, configured as ContentPageFragment does. */
    private fun viewModel(pageId: String, type: PageType, panelLimit: Int): MobileContentPageViewModel =
        GlobalContext.get().get<MobileContentPageViewModel>().apply {
            config = ContentPageConfig(pageId, type, "start", ContentPageLimits(panelLimit, 10, 20), null)
        }
}
