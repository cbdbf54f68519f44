package se.tv4.tv4play.ui.tv.page

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.ui.common.page.models.ContentPageConfig
import se.tv4.tv4play.ui.common.page.models.ContentPageItem
import se.tv4.tv4play.ui.common.page.models.ContentPageItem.ItemType
import se.tv4.tv4play.ui.common.page.models.ContentPageLimits
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.StandInServersTest

/** The TV content page view model of the app's graph loads the start page's panels from the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class TVContentPageViewModelTest : StandInServersTest() {
    @Test
    fun startPageBecomesOneItemPerKnownPanel() {
        val before = System.currentTimeMillis()
        val viewModel = viewModel("start")
        viewModel.fetchPage(forceRefresh = true)
        val state = awaitLoaded(viewModel)

        assertEquals("Start", state.title)
        // One item per panel of the first ten (the packages panel has no TV item), then the load-more cell. The single
        // panel further down the page is a plain single-panel asset, not the top one.
        assertEquals(
            listOf(
                ItemType.CONTINUE_WATCHING_PANEL, ItemType.MEDIA_PANEL, ItemType.LIVE_PANEL, ItemType.CHANNEL_PANEL,
                ItemType.SPORT_EVENTS_PANEL, ItemType.CLIPS_PANEL, ItemType.EPISODES_PANEL, ItemType.THEME_PANEL,
                ItemType.SINGLE_PANEL_ASSET, ItemType.PAGES_PANEL, ItemType.LOAD_MORE_CELL,
            ),
            state.items.map { (it as ContentPageItem).type },
        )
        // The load is stamped with the app clock's time.
        assertTrue(state.lastLoadedMetadata.timestamp!! >= before)
    }

    @Test
    fun loadMoreAppendsTheNextPanelsAfterTheLoadedOnes() {
        val viewModel = viewModel("start", panelLimit = 4)
        viewModel.fetchPage(forceRefresh = true)
        val first = awaitLoaded(viewModel)
        assertEquals(ContentPageItem.ItemType.LOAD_MORE_CELL, (first.items.last() as ContentPageItem).type)
        val firstIds = viewModel.page!!.content.panels.map { it.id }
        assertEquals(4, firstIds.size)

        viewModel.fetchMorePanels()
        PhoneScreens.idleUntil("the next panels", 10_000) { viewModel.loadMoreJob == null }

        val ids = viewModel.page!!.content.panels.map { it.id }
        assertEquals(8, ids.size)
        assertEquals(firstIds, ids.take(4))
        assertEquals(ids.size, ids.toSet().size)
    }

    @Test
    fun unknownPageLeavesErrorAndNoItems() {
        val viewModel = viewModel("no-such-page")
        viewModel.fetchPage(forceRefresh = true)
        val state = awaitLoaded(viewModel)

        assertNotNull(state.error)
        assertTrue(state.error is RemoteApiException)
        assertTrue(state.items.isEmpty())
    }

    private fun awaitLoaded(viewModel: TVContentPageViewModel): se.tv4.tv4play.ui.common.page.models.ContentPageState {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            if (viewModel.fetchJob == null) break
            Thread.sleep(20)
        }
        val state = viewModel.pageState.value
        assertFalse(state.isLoading)
        return state
    }

    /** The view model from the graph the application started, configured as the TV page fragment does. */
    private fun viewModel(pageId: String, panelLimit: Int = 10): TVContentPageViewModel =
        GlobalContext.get().get<TVContentPageViewModel>().apply {
            config = ContentPageConfig(pageId, PageType.REGULAR_PAGE, "start", ContentPageLimits(panelLimit, 10, 10), null)
        }
}
