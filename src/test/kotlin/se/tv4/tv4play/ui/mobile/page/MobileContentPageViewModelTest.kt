package se.tv4.tv4play.ui.mobile.page

import android.app.Application
import androidx.lifecycle.MediatorLiveData
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.http.DefaultHttpEngine
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import java.net.ServerSocket
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import se.tv4.tv4play.api.clientgateway.impl.PageApiImpl
import se.tv4.tv4play.api.clientgateway.impl.PanelApiImpl
import se.tv4.tv4play.api.clientgateway.impl.PersonalizedMediaApiImpl
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.app.logging.CrashLogger
import se.tv4.tv4play.domain.model.account.Session
import se.tv4.tv4play.domain.model.account.User
import se.tv4.tv4play.domain.model.account.UserId
import se.tv4.tv4play.domain.model.content.favorite.FavoriteAsset
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.domain.model.content.panel.Panel
import se.tv4.tv4play.services.consent.impl.OneTrustConsentManagerImpl
import se.tv4.tv4play.services.favorites.FavoritesService
import se.tv4.tv4play.services.state.GlobalPlayerUiState
import se.tv4.tv4play.services.state.GlobalStateService
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.adobe.AdobeAnalyticsProvider
import se.tv4.tv4play.services.tracking.crash.CrashAnalytics
import se.tv4.tv4play.services.tracking.logging.CoreTrackingLogger
import se.tv4.tv4play.services.tracking.sifo.SifoTrackerClientImpl
import se.tv4.tv4play.services.tracking.snowplow.SnowplowTrackerImpl
import se.tv4.tv4play.ui.common.page.models.ContentPageConfig
import se.tv4.tv4play.ui.common.page.models.ContentPageItem
import se.tv4.tv4play.ui.common.page.models.ContentPageLimits
import se.tv4.tv4play.ui.common.page.models.ContentPageState
import stand.gateway.Gateway

/** The phone content page view model turns gateway pages into page items. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MobileContentPageViewModelTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val port = ServerSocket(0).use { it.localPort }

    @Before
    fun start() {
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        Gateway.start(port)
    }

    @After
    fun stop() = Gateway.stop()

    @Test
    fun startPageMapsPanelsToItemsAndLoadsMorePanelsAfterThem() {
        val viewModel = viewModel("start", PageType.REGULAR_PAGE, panelLimit = 2)
        viewModel.loadPage(resetState = true)
        val first = await(viewModel) { !it.isLoading && it.items.isNotEmpty() }

        assertEquals("Start", first.title)
        assertNull(first.error)
        val firstItems = first.items.map { it as ContentPageItem }
        // Two panels, then the load-more cell because the page has more panels.
        assertEquals(ContentPageItem.ItemType.LOAD_MORE_CELL, firstItems.last().type)
        val firstPanels = firstItems.mapNotNull { it.data as? Panel }.map { it.id }
        assertEquals(listOf("panel-continue", "panel-popular"), firstPanels)
        assertEquals(1, firstItems[1].tracking?.panelRowIndex)
        assertEquals(4242L, first.lastLoadedMetadata.timestamp)

        viewModel.fetchMoreItems()
        val more = await(viewModel) { state -> state.items.count { (it as ContentPageItem).data is Panel } > 2 }
        val morePanels = more.items.mapNotNull { (it as ContentPageItem).data as? Panel }.map { it.id }
        // The next panels are added after the ones already shown.
        assertEquals(listOf("panel-continue", "panel-popular"), morePanels.take(2))
        assertTrue(morePanels.drop(2).isNotEmpty())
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

    private fun viewModel(pageId: String, type: PageType, panelLimit: Int): MobileContentPageViewModel {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer user-1").build()) }
            .build()
        val client = ApolloClient.Builder().serverUrl("http://127.0.0.1:$port/graphql").httpEngine(DefaultHttpEngine(okHttpClient)).build()
        val context = app
        return MobileContentPageViewModel(
            PageApiImpl(client, hideStaticPageClips = false),
            PanelApiImpl(client),
            PersonalizedMediaApiImpl(client),
            noFavorites,
            signedIn,
            trackingManager(),
            noFavorites,
            noState,
            { context },
            { 4242L },
        ).apply {
            config = ContentPageConfig(pageId, type, "start", ContentPageLimits(panelLimit, 10, 20), null)
        }
    }

    private fun trackingManager(): TrackingManager {
        val crashLogger = object : CrashLogger {
            override fun setUserId(userId: String) {}
            override fun logException(collectionName: String, message: String, t: Throwable) {}
            override fun setAndroidTv(value: Boolean) {}
            override fun setCustomKey(key: String, value: String) {}
            override fun setInForeground(value: Boolean) {}
            override fun logBreadcrumb(level: Int, collectionName: String, message: String) {}
        }
        return TrackingManager(
            FirebaseAnalytics.getInstance(app),
            SifoTrackerClientImpl(),
            SnowplowTrackerImpl("test", signedIn),
            CrashAnalytics(crashLogger),
            CoreTrackingLogger(),
            OneTrustConsentManagerImpl(app),
            AdobeAnalyticsProvider(null),
        )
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
