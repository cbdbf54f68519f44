package se.tv4.tv4play.ui.tv.allprograms

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.apollographql.apollo3.ApolloClient
import com.google.firebase.FirebaseApp
import com.google.gson.Gson
import com.google.firebase.analytics.FirebaseAnalytics
import java.net.ServerSocket
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.tv4.tv4play.api.clientgateway.impl.PageApiImpl
import se.tv4.tv4play.api.clientgateway.impl.UserApiImpl
import se.tv4.tv4play.api.remoteconfig.impl.MemoryRemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigMapperImpl
import se.tv4.tv4play.app.logging.CrashLogger
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.services.image.ImageLoader
import se.tv4.tv4play.services.image.impl.GlideImageLoader
import se.tv4.tv4play.domain.model.content.page.PageType
import se.tv4.tv4play.domain.model.content.panel.ProgramGridPanel
import se.tv4.tv4play.services.account.LogoutAction
import se.tv4.tv4play.services.account.impl.MemoryUserStore
import se.tv4.tv4play.services.consent.impl.OneTrustConsentManagerImpl
import se.tv4.tv4play.services.tracking.TrackingManager
import se.tv4.tv4play.services.tracking.adobe.AdobeAnalyticsProvider
import se.tv4.tv4play.services.tracking.crash.CrashAnalytics
import se.tv4.tv4play.services.tracking.impression.ImpressionCache
import se.tv4.tv4play.services.tracking.logging.CoreTrackingLogger
import se.tv4.tv4play.services.tracking.sifo.SifoTrackerClientImpl
import se.tv4.tv4play.services.tracking.snowplow.SnowplowTrackerImpl
import se.tv4.tv4play.ui.tv.lists.multiple.TV4MultipleListView
import se.tv4.tv4play.ui.tv.lists.multiple.model.TV4MultipleListItem
import se.tv4.tv4play.ui.tv.lists.program.model.TV4ProgramListItem
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel
import stand.gateway.Gateway

/**
 * The TV all-programs screen as the hub opens it: the gateway's A-Z panels become one grid row
 * each, and picking a program opens its page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AllProgramsFragmentTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val port = ServerSocket(0).use { it.localPort }
    private val apollo by lazy { ApolloClient.Builder().serverUrl("http://127.0.0.1:$port/graphql").build() }
    private val userStore = MemoryUserStore()

    @Before
    fun setUp() {
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        Gateway.start(port)
    }

    @After
    fun tearDown() {
        stopKoin()
        Gateway.stop()
    }

    @Test
    fun programsShowAsOneGridRowPerLetterAndOpenTheirPage() {
        val pageApi = PageApiImpl(apollo, hideStaticPageClips = false)
        startKoin {
            androidContext(app)
            modules(module {
                viewModel { AllProgramsViewModel(pageApi) }
                single { trackingManager() }
                single { ImpressionCache() }
                single<ImageLoader> { GlideImageLoader(0, MemoryRemoteConfigCache(app, RemoteConfigMapperImpl(Gson()), TV4BuildConfig(app))) }
            })
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val logout = object : LogoutAction {
            override suspend fun logout(accessToken: String) {}
        }
        val hub = ViewModelProvider(activity, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = TvHubViewModel(UserApiImpl(apollo), userStore, logout) as T
        })[TvHubViewModel::class.java]
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, AllProgramsFragment(), "TAG_CONTENT_PAGE").commitNow()

        val list = activity.findViewById<TV4MultipleListView>(fi.welnevik.R.id.all_programs_list)
        val deadline = System.currentTimeMillis() + 20_000
        while ((list.adapter?.itemCount ?: 0) == 0) {
            check(System.currentTimeMillis() < deadline) { "no programs shown" }
            idle()
            Thread.sleep(10)
        }
        idle()

        val rows = list.multipleListAdapter.currentList.filterIsInstance<TV4MultipleListItem.TV4MultipleListProgramsGridItem>()
        assertTrue(rows.isNotEmpty())
        assertTrue(rows.all { row -> row.items.all { (it as TV4ProgramListItem).program.title.startsWith(row.title!!, ignoreCase = true) } })

        val program = rows.first().items.first() as TV4ProgramListItem
        program.onClick!!.invoke()
        idle()
        val started = shadowOf(activity).nextStartedActivity
        val selected = hub.pageSelection.value as TvHubViewModel.PageEvent.SelectPageEvent?
        assertTrue("the program's page opens", started != null || selected != null)
        if (started == null) assertEquals(PageType.REGULAR_PAGE, selected!!.pageType)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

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
            FirebaseAnalytics.getInstance(app), SifoTrackerClientImpl(), SnowplowTrackerImpl("test", userStore),
            CrashAnalytics(crashLogger), CoreTrackingLogger(), OneTrustConsentManagerImpl(app), AdobeAnalyticsProvider(null),
        )
    }
}
