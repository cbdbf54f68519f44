package se.tv4.tv4play.ui.mobile.browse

import android.app.Application
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.http.DefaultHttpEngine
import java.net.ServerSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import se.tv4.tv4play.api.clientgateway.impl.CdpApiImpl
import se.tv4.tv4play.api.clientgateway.impl.PageApiImpl
import se.tv4.tv4play.api.clientgateway.impl.PanelApiImpl
import se.tv4.tv4play.domain.model.content.page.PageImpl
import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.domain.model.content.page.PageWithPanels
import se.tv4.tv4play.domain.model.content.panel.ClipsPanel
import se.tv4.tv4play.domain.model.content.panel.MediaPanel
import se.tv4.tv4play.services.clip.ClipsPageUseCaseImpl
import se.tv4.tv4play.services.util.RequestState
import se.tv4.tv4play.ui.mobile.clips.ClipsPageViewModel
import se.tv4.tv4play.ui.mobile.discover.pages.DiscoverPagesViewModel
import se.tv4.tv4play.ui.mobile.showall.ShowAllViewModel
import stand.gateway.Gateway

/** The phone browsing screens' view models (show all, discover, clips) load from the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MobileBrowseViewModelsTest {
    private val port = ServerSocket(0).use { it.localPort }

    @Before
    fun start() = Gateway.start(port)

    @After
    fun stop() = Gateway.stop()

    @Test
    fun showAllLoadsThePanelsFirstPage() {
        val viewModel = ShowAllViewModel(PanelApiImpl(client()))
        viewModel.panelSource = PagePanelSource("panel-popular", "start", "Popular now", "/start/", null)
        viewModel.fetchPanel()
        await { viewModel.uiState.value?.request is RequestState.Success }

        val panel = viewModel.uiState.value!!.panel as MediaPanel
        assertEquals("panel-popular", panel.id)
        assertEquals(5, panel.content.items.size)
        assertEquals("/start/show-all", viewModel.showAllPath)
    }

    @Test
    fun discoverListsTheCategoryPages() {
        val viewModel = DiscoverPagesViewModel(PageApiImpl(client(), hideStaticPageClips = false))
        await { viewModel.state.value !is RequestState.Loading<*> }

        val pages = (viewModel.state.value as RequestState.Success<*>).data as List<*>
        assertTrue(pages.map { (it as PageImpl).id }.contains("sport"))
    }

    @Test
    fun clipsPageSelectsTheFirstClipPageAndLoadsItsClipPanels() {
        val client = client()
        val useCase = ClipsPageUseCaseImpl(
            PageApiImpl(client, hideStaticPageClips = false),
            PanelApiImpl(client),
            CdpApiImpl(client),
            CoroutineScope(Dispatchers.Main),
        )
        val viewModel = ClipsPageViewModel(PageApiImpl(client, hideStaticPageClips = false), useCase)
        viewModel.combinedState.observeForever { }
        await { viewModel.combinedState.value?.selectedPageRequest is RequestState.Success<*> }

        val state = viewModel.combinedState.value!!
        assertEquals("page-news", state.selectedPage?.id)
        val page = (state.selectedPageRequest as RequestState.Success<*>).data as PageWithPanels
        val clips = page.content.panels.single() as ClipsPanel
        assertEquals("panel-clips", clips.id)
    }

    private fun await(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun client(): ApolloClient {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer user-1").build()) }
            .build()
        return ApolloClient.Builder().serverUrl("http://127.0.0.1:$port/graphql").httpEngine(DefaultHttpEngine(okHttpClient)).build()
    }
}
