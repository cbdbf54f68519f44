package se.tv4.tv4play.ui.tv.page

import android.app.Application
import androidx.lifecycle.MediatorLiveData
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.http.DefaultHttpEngine
import java.net.ServerSocket
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import se.tv4.tv4play.api.clientgateway.impl.PageApiImpl
import se.tv4.tv4play.api.clientgateway.impl.PanelApiImpl
import se.tv4.tv4play.api.clientgateway.impl.PersonalizedMediaApiImpl
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.api.util.RemoteApiException
import se.tv4.tv4play.domain.model.account.Session
import se.tv4.tv4play.domain.model.account.User
import se.tv4.tv4play.domain.model.account.UserId
import se.tv4.tv4play.domain.model.content.favorite.FavoriteAsset
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.services.favorites.FavoritesService
import se.tv4.tv4play.services.state.GlobalPlayerUiState
import se.tv4.tv4play.services.state.GlobalStateService
import se.tv4.tv4play.ui.common.page.models.ContentPageConfig
import se.tv4.tv4play.ui.common.page.models.ContentPageItem
import se.tv4.tv4play.ui.common.page.models.ContentPageLimits
import stand.gateway.Gateway

/** The TV content page view model loads the start page's panels from the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TVContentPageViewModelTest {
    private val port = ServerSocket(0).use { it.localPort }

    @Before
    fun start() = Gateway.start(port)

    @After
    fun stop() = Gateway.stop()

    @Test
    fun startPageBecomesOneItemPerKnownPanel() {
        val viewModel = viewModel("start")
        viewModel.fetchPage(forceRefresh = true)
        val state = awaitLoaded(viewModel)

        assertEquals("Start", state.title)
        val items = state.items.map { it as ContentPageItem }
        assertTrue(items.any { it.type == ContentPageItem.ItemType.MEDIA_PANEL })
        assertTrue(items.any { it.type == ContentPageItem.ItemType.CONTINUE_WATCHING_PANEL })
        // The single panel further down the page is a plain single-panel asset, not the top one.
        assertTrue(items.none { it.type == ContentPageItem.ItemType.SINGLE_PANEL_TOP_ASSET })
        assertEquals(4242L, state.lastLoadedMetadata.timestamp)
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
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline && viewModel.loadMoreJob != null) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }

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

    private fun viewModel(pageId: String, panelLimit: Int = 10): TVContentPageViewModel {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer user-1").build()) }
            .build()
        val client = ApolloClient.Builder().serverUrl("http://127.0.0.1:$port/graphql").httpEngine(DefaultHttpEngine(okHttpClient)).build()
        return TVContentPageViewModel(
            PageApiImpl(client, hideStaticPageClips = false),
            PanelApiImpl(client),
            PersonalizedMediaApiImpl(client),
            signedIn,
            noFavorites,
            noState,
        ) { 4242L }.apply {
            config = ContentPageConfig(pageId, PageType.REGULAR_PAGE, "start", ContentPageLimits(panelLimit, 10, 10), null)
        }
    }

    private val signedIn = object : UserStore {
        override val session = Session("user-1", "refresh", null)
        override fun getUser() = User("", "", false, UserId("user-1"), "", 0, "", session, false)
        override fun saveUser(value: User) = Unit
        override fun clearUser() = Unit
        override var automaticSelectProfileId: String? = null
    }

    private val noFavorites = object : FavoritesService {
        override fun reset() = Unit
        override fun isFetching() = false
        override fun loadMore() = Unit
        override fun loadFavorites() = Unit
        override fun hasMore() = false
        override fun refresh() = Unit
        override fun getFavorites() = MediatorLiveData<Any>()
        override fun getFavoritesState() = MediatorLiveData<Any>()
        override suspend fun addFavorite(asset: FavoriteAsset) = Unit
        override suspend fun removeFavorite(asset: FavoriteAsset) = Unit
        override suspend fun isFavorite(asset: FavoriteAsset) = false
        override suspend fun toggleFavorite(asset: FavoriteAsset) = false
    }

    private val noState = object : GlobalStateService {
        override val playerUiState = GlobalPlayerUiState(0)
        override fun refreshState() = Unit
    }
}
