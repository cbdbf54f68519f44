/*
 * Checks that paging the alphabetical programs list merges a continued letter into the existing
 * panel instead of adding a new one. A delegating PageApi wraps the app's real one and overrides
 * only the alphabetical fetch, serving two scripted pages. The view model is driven with
 * fetchPrograms and then fetchMoreProgramsIfApplicable, and after each call its state is polled
 * until the expected ShowPrograms appears.
 */
package se.tv4.tv4play.ui.tv.allprograms

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.koin.core.context.GlobalContext
import se.tv4.tv4play.api.clientgateway.PageApi
import se.tv4.tv4play.domain.model.content.page.AlphabeticalProgramsPage
import se.tv4.tv4play.domain.model.content.page.PageContent
import se.tv4.tv4play.domain.model.content.pagination.Pagination
import se.tv4.tv4play.domain.model.content.panel.ProgramGridPanel
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.StandInServersTest

/**
 * The TV all-programs screen's view model (the grid itself is AllProgramsFragmentTest's path): a next page that
 * continues the last letter joins that letter's panel. Through the page API of the app's own graph.
 */
@RunWith(RobolectricTestRunner::class)
class AllProgramsViewModelTest : StandInServersTest() {
    /**
     * Lazy, so the app's PageApi is looked up in Koin's global context on first use, not when the
     * test instance is built.
     */
    private val pageApi: PageApi by lazy { GlobalContext.get().get() }

    @Test
    fun nextPageContinuingTheLastLetterJoinsItsPanel() {
        // The server says there is more; the next page holds the last letter again.
        val twoPages = object : PageApi by pageApi {
            var calls = 0
            override suspend fun getAlphabeticalProgramsPage(offset: Int, limit: Int): AlphabeticalProgramsPage {
                // Always asks for offset 0, whatever offset is requested. Both calls therefore get
                // the same real panels, and the second page's single panel is a copy of the first
                // page's last one.
                val real = pageApi.getAlphabeticalProgramsPage(0, limit)
                calls++
                return if (calls == 1) {
                    real.copy(content = PageContent(real.content.panels, Pagination(10, 48, hasNextPage = true)))
                } else {
                    // The second page holds only that last panel and reports no further page.
                    real.copy(content = PageContent(listOf(real.content.panels.last()), Pagination(10, 96, hasNextPage = false)))
                }
            }
        }
        val viewModel = AllProgramsViewModel(twoPages)
        viewModel.fetchPrograms()
        val first = (await(viewModel) { it is AllProgramsViewModel.AllProgramsState.ShowPrograms } as AllProgramsViewModel.AllProgramsState.ShowPrograms).page

        viewModel.fetchMoreProgramsIfApplicable(0, 0)
        // The first ShowPrograms may still be current, so the wait is for one that is not a fresh
        // load.
        val merged = (await(viewModel) { it is AllProgramsViewModel.AllProgramsState.ShowPrograms && !it.isFreshLoad } as AllProgramsViewModel.AllProgramsState.ShowPrograms).page

        assertEquals(2, twoPages.calls)
        assertEquals(first.content.panels.size, merged.content.panels.size)
        val lastBefore = first.content.panels.last() as ProgramGridPanel
        val lastAfter = merged.content.panels.last() as ProgramGridPanel
        assertEquals(lastBefore.id, lastAfter.id)
        // The same panel arrives twice, so merging doubles its items: a panel of N items becomes
        // one of 2N.
        assertEquals(lastBefore.items + lastBefore.items, lastAfter.items)
        assertFalse(merged.content.pagination.hasNextPage)
    }

    private fun await(viewModel: AllProgramsViewModel, done: (AllProgramsViewModel.AllProgramsState) -> Boolean): AllProgramsViewModel.AllProgramsState {
        PhoneScreens.idleUntil("the programs", 10_000) { done(viewModel.state.value) }
        return viewModel.state.value
    }
}
