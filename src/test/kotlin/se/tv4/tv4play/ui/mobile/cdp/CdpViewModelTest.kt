package se.tv4.tv4play.ui.mobile.cdp

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.cdp.model.CdpPageItem
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.CdpPageTab
import se.tv4.tv4play.ui.mobile.cdp.viewmodel.CdpViewModel

/** The phone program page view model, as the app's graph builds it, loads a program and its first season from the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class CdpViewModelTest : StandInServersTest() {
    @Test
    fun movieHasNoEpisodesTabAndOpensOnItsFirstTab() {
        val viewModel = viewModel()
        viewModel.load("movie-harbour", null, null, CdpPageTab.Episodes)
        val items = await(viewModel) { it.isNotEmpty() }

        assertTrue(items.first() is CdpPageItem.MovieHeaderItem)
        assertTrue(items.none { it is CdpPageItem.EpisodesHeaderItem })
    }

    private fun await(viewModel: CdpViewModel, done: (List<CdpPageItem>) -> Boolean): List<CdpPageItem> {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            val items = viewModel.pageItems.value
            if (items != null && done(items)) return items
            Thread.sleep(20)
        }
        throw AssertionError("timed out, items: ${viewModel.pageItems.value}")
    }

    /** The view model from the graph the application started. */
    private fun viewModel(): CdpViewModel = GlobalContext.get().get()
}
