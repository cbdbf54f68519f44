package se.tv4.tv4play.ui.mobile.contextmenu

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.http.DefaultHttpEngine
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import java.lang.reflect.Proxy
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.tv4.tv4play.api.clientgateway.ContinueWatchingApi
import se.tv4.tv4play.api.clientgateway.PersonalizedMediaApi
import se.tv4.tv4play.api.clientgateway.impl.FavoritesApiImpl
import se.tv4.tv4play.app.logging.CrashLogger
import se.tv4.tv4play.domain.model.account.Session
import se.tv4.tv4play.domain.model.account.User
import se.tv4.tv4play.domain.model.content.favorite.FavoriteType
import se.tv4.tv4play.domain.model.content.favorite.ParcelableFavoriteAsset
import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.services.account.impl.MemoryUserStore
import se.tv4.tv4play.services.consent.impl.OneTrustConsentManagerImpl
import se.tv4.tv4play.services.favorites.impl.FavoritesServiceImpl
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.adobe.AdobeAnalyticsProvider
import se.tv4.tv4play.services.tracking.crash.CrashAnalytics
import se.tv4.tv4play.services.tracking.logging.CoreTrackingLogger
import se.tv4.tv4play.services.tracking.sifo.SifoTrackerClientImpl
import se.tv4.tv4play.services.tracking.snowplow.SnowplowTrackerImpl
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.mobile.share.ShareUrlBuilder
import se.tv4.tv4play.ui.tv.contextmenu.ContextMenuViewModel
import stand.gateway.Gateway

/**
 * Long press on a program in My List (gateway stand-in): the menu offers play, share, remove from
 * My List and the program page; removing takes it off the gateway's list and tells the parent.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContextMenuFragmentTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val port = ServerSocket(0).use { it.localPort }
    private val userStore = MemoryUserStore()
    private val harbour = ParcelableFavoriteAsset("movie-harbour", "The Quiet Harbour", FavoriteType.MOVIE)

    @Before
    fun start() {
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        Gateway.start(port)
        userStore.saveUser(User.EMPTY.copy(username = "fan@example.com", session = Session("fan", "fan-refresh", null)))
    }

    @After
    fun stop() {
        stopKoin()
        Gateway.stop()
    }

    private fun api(): FavoritesApiImpl {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer ${userStore.session.accessToken}").build()) }
            .build()
        val apollo = ApolloClient.Builder().serverUrl("http://127.0.0.1:$port/graphql").httpEngine(DefaultHttpEngine(okHttpClient)).build()
        return FavoritesApiImpl(apollo, userStore)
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
            SnowplowTrackerImpl("test", userStore),
            CrashAnalytics(crashLogger),
            CoreTrackingLogger(),
            OneTrustConsentManagerImpl(app),
            AdobeAnalyticsProvider(null),
        )
    }

    private inline fun <reified T> unused(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            error("not used here: ${method.name}")
        } as T

    private fun optionTexts(container: ViewGroup): List<String> =
        (0 until container.childCount).map { i -> texts(container.getChildAt(i)).joinToString() }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun findText(view: View, text: String): TextView? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    private fun idleUntil(what: String, check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!check()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    @Test
    fun programInMyListOffersItsOptionsAndRemoves() {
        runBlocking { api().addFavorite(harbour.id, harbour.favoriteType) }
        val favorites = FavoritesServiceImpl(api(), CoroutineScope(Dispatchers.Main))
        val tracking = trackingManager()
        startKoin {
            modules(module {
                single<TrackingManager> { tracking }
                viewModel { ContextMenuViewModel(unused<ContinueWatchingApi>(), favorites, unused<PersonalizedMediaApi>(), userStore, tracking) }
            })
        }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).also {
            it.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat)
        }.setup().get()
        var removed: String? = null
        activity.supportFragmentManager.setFragmentResultListener("RESULT_REMOVED_FROM_MY_LIST", activity) { _, bundle ->
            removed = bundle.getString("se.tv4.tv4play.extra.CONTENT_RESULT")
        }
        val config = ContextMenuConfig(
            ContextMenuConfig.TextsConfig(title = "The Quiet Harbour"),
            ContextMenuConfig.OptionsConfig(
                play = ContextMenuConfig.OptionsConfig.PlayOptionConfig("movie-harbour", null, playEpisodes = false),
                share = ContextMenuConfig.OptionsConfig.ShareOptionConfig("movie-harbour", ShareUrlBuilder.ShareAssetType.PROGRAM, "The Quiet Harbour", ""),
                toggleMyList = ContextMenuConfig.OptionsConfig.ToggleMyListOptionConfig(harbour),
                openCdp = ContextMenuConfig.OptionsConfig.OpenCdpOptionConfig("movie-harbour", isNews = false),
            )
        )
        val fragment = ContextMenuFragment.newInstance(config, PagePanelSource.DEFAULT)
        fragment.show(activity.supportFragmentManager, "menu")
        shadowOf(Looper.getMainLooper()).idle()

        // An option is a row of icon and title; the rows sit in one container.
        val container = findText(fragment.requireView(), "Share")?.parent?.parent as? ViewGroup
            ?: error("no options container")
        idleUntil("the My List state") { optionTexts(container).contains("Remove from My list") }
        assertEquals(listOf("Play", "Share", "Remove from My list", "Go to program"), optionTexts(container))

        container.getChildAt(2).performClick()
        idleUntil("the removal") { removed != null }
        assertEquals("movie-harbour", removed)
        val left = runBlocking { api().updateFavorites(0, 20, listOf(FavoriteType.MOVIE)) }
        assertFalse(left.items.any { it.id == "movie-harbour" })
    }
}
