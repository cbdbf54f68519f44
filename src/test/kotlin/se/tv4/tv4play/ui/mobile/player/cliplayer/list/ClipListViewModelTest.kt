/*
 * Tests the clip list view model against a local gateway server started on a free port before each
 * test and stopped after it, with the Apollo client, the page, panel and cdp APIs and the
 * clips-page use case wired by hand instead of through a dependency graph. Each test sets a panel
 * source, starts the load and then runs the main looper until the expected state arrives; because
 * the use case's scope uses Dispatchers.Main, its coroutines only advance when the test runs
 * main-looper tasks.
 */
package se.tv4.tv4play.ui.mobile.player.cliplayer.list

import android.app.Application
import android.os.Looper
import androidx.lifecycle.SavedStateHandle
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.http.DefaultHttpEngine
import java.net.ServerSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.tv4.tv4play.api.clientgateway.impl.CdpApiImpl
import se.tv4.tv4play.api.clientgateway.impl.PageApiImpl
import se.tv4.tv4play.api.clientgateway.impl.PanelApiImpl
import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.services.clip.ClipsPageUseCaseImpl
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.mobile.PhoneScreens.idleUntil
import stand.gateway.Gateway

/** The clip list of the clip player loads its clips page from the gateway and finds the playing clip in it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ClipListViewModelTest {
    /**
     * Port 0 makes the system pick a free port; the socket is closed at once so the gateway can
     * bind that port.
     */
    private val port = ServerSocket(0).use { it.localPort }

    @Before
    fun start() = Gateway.start(port)

    @After
    fun stop() = Gateway.stop()

    @Test
    fun pageSlugLoadsThePageAndFindsTheSelectedClip() {
        val viewModel = viewModel()
        // The second argument is the page slug, so here the whole page is loaded and the panel is
        // looked up in it.
        viewModel.setPanelSource(PagePanelSource("panel-clips", "page-news", "Clips", "/news", null))
        val states = mutableListOf<ClipListViewModel.ClipListState>()
        // observeForever needs no lifecycle owner, so every state the view model emits lands in
        // states for the rest of the test.
        viewModel.combinedState.observeForever { states.add(it) }

        viewModel.loadPanelSource()
        // The selection is set after the load starts; the combined state still carries it once the
        // page request succeeds.
        viewModel.selectedClipState.value = "clip-valley-recap"
        idleUntil("the page", 10_000) { states.lastOrNull()?.pageRequest is RequestState.Success }

        assertEquals("clip-valley-recap", states.last().selectedClipId)
        assertEquals("panel-clips", viewModel.findSelectedPanel()?.id)
        // Index 1 because the panel lists clip-harbour-making, clip-valley-recap and clip-weather
        // in that order, as the other test checks.
        assertEquals(1, viewModel.getSelectedClipIndex())
    }

    @Test
    fun withoutPageSlugOnlyThePanelIsLoaded() {
        val viewModel = viewModel()
        viewModel.setPanelSource(PagePanelSource("panel-clips", "", "Clips", "/clips", null))

        viewModel.loadPanelSource()
        idleUntil("the panel", 10_000) { viewModel.pageUseCase.pageState.value is RequestState.Success }

        val page = (viewModel.pageUseCase.pageState.value as RequestState.Success).data
        // The page is built around the one panel, under the source's title.
        assertEquals("Clips", page.title)
        assertEquals(listOf("panel-clips"), page.content.panels.map { it.id })
        assertEquals(listOf("clip-harbour-making", "clip-valley-recap", "clip-weather"), viewModel.findSelectedPanel()!!.content.items.map { it.id })
    }

    @Test
    fun theCancelledOlderLoadLeavesTheNewerLoadAsTheCurrentJob() {
        val useCase = viewModel().pageUseCase as ClipsPageUseCaseImpl
        useCase.loadPage("page-news")
        // Captured right away: the second loadPage replaces currentJob with a new job.
        val older = useCase.currentJob!!
        useCase.loadPage("page-news")
        val newer = useCase.currentJob

        // The older load was cancelled before it ran; it completes when its queued start runs, ahead of the newer one.
        while (!older.isCompleted) shadowOf(Looper.getMainLooper()).runOneTask()

        // The loop stops as soon as the older job completes, so this checks that its completion
        // did not clear or replace the newer job.
        assertSame(newer, useCase.currentJob)
    }

    private fun viewModel(): ClipListViewModel {
        // Every request carries a fixed bearer header, as a signed-in client would send.
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer user-1").build()) }
            .build()
        val client = ApolloClient.Builder().serverUrl("http://127.0.0.1:$port/graphql")
            .httpEngine(DefaultHttpEngine(okHttpClient)).build()
        // Under Robolectric the Main dispatcher posts to the paused main looper, which is why the
        // tests pump it with idleUntil or runOneTask.
        val useCase = ClipsPageUseCaseImpl(
            PageApiImpl(client, hideStaticPageClips = false),
            PanelApiImpl(client),
            CdpApiImpl(client),
            CoroutineScope(Dispatchers.Main),
        )
        // A fresh SavedStateHandle, so the view model starts with nothing restored.
        return ClipListViewModel(SavedStateHandle(), useCase)
    }
}
