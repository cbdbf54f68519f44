package se.tv4.tv4play.ui.tv.sports

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.apollographql.apollo3.ApolloClient
import com.google.gson.Gson
import java.net.ServerSocket
import java.time.Duration
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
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
import se.tv4.tv4play.api.clientgateway.impl.TableauApiImpl
import se.tv4.tv4play.api.clientgateway.impl.UserApiImpl
import se.tv4.tv4play.api.remoteconfig.impl.MemoryRemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigMapperImpl
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.services.account.LogoutAction
import se.tv4.tv4play.services.account.impl.MemoryUserStore
import se.tv4.tv4play.services.image.ImageLoader
import se.tv4.tv4play.services.image.impl.GlideImageLoader
import se.tv4.tv4play.ui.common.sports.SportsTableauViewModel
import se.tv4.tv4play.ui.common.sports.model.SportsTableauItem
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel
import se.tv4.tv4play.ui.tv.page.TVOverlayTabsViewModel
import se.tv4.tv4play.ui.tv.sports.adapters.TvSportsTableauAdapter
import stand.gateway.Gateway

/**
 * The TV sports tableau against the gateway stand-in: a day's events show as hour panels of
 * cards, and clicking a card selects its event and opens its program page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SportsTableauFragmentTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Binding port 0 makes the OS hand out a free port; the socket is closed at once so that
     * Gateway.start can bind the same number.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val apollo by lazy { ApolloClient.Builder().serverUrl("http://127.0.0.1:$port/graphql").build() }

    @Before
    fun setUp() = Gateway.start(port)

    @After
    fun tearDown() {
        // Koin's global context can be started only once, so it is stopped after every test;
        // otherwise the next startKoin would throw.
        stopKoin()
        Gateway.stop()
    }

    @Test
    fun dayOfEventsShowsAsPanelsAndACardClickSelectsItsEvent() {
        // Koin's viewModel factory below returns this exact instance, so any
        // SportsTableauViewModel that Koin supplies is the object the test fetches with and
        // inspects.
        val sports = SportsTableauViewModel(TableauApiImpl(apollo))
        startKoin {
            androidContext(app)
            modules(module {
                viewModel { sports }
                viewModel { TVOverlayTabsViewModel() }
                single<ImageLoader> { GlideImageLoader(0, MemoryRemoteConfigCache(app, RemoteConfigMapperImpl(Gson()), TV4BuildConfig(app))) }
            })
        }
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val logout = object : LogoutAction {
            override suspend fun logout(accessToken: String) {}
        }
        // Registered in the activity's ViewModelStore before the fragment is added, so a lookup of
        // TvHubViewModel against the activity gets this instance. It has an in-memory user store
        // and a logout that does nothing.
        ViewModelProvider(activity, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = TvHubViewModel(UserApiImpl(apollo), MemoryUserStore(), logout) as T
        })[TvHubViewModel::class.java]
        // commitNow runs the transaction synchronously, so the fragment's grid exists when it is
        // looked up just below.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, SportsTableauFragment()).commitNow()

        // The stand-in's sport events begin today: the cup final starts today at 17:00 UTC.
        sports.fetchSportsTableauForDate(Date())
        val grid = activity.findViewById<RecyclerView>(fi.welnevik.R.id.tableau_grid_view)
        val adapter = grid.adapter as TvSportsTableauAdapter
        // Polls for up to 20 s of wall time. Each pass runs 100 ms of the paused main looper and
        // then sleeps 10 ms of real time, so the HTTP answer from other threads can arrive. On
        // timeout it fails and shows the adapter's current list.
        val deadline = System.currentTimeMillis() + 20_000
        while (adapter.currentList.none { it is SportsTableauItem.SportPanelItem }) {
            check(System.currentTimeMillis() < deadline) { "no events shown: ${adapter.currentList}" }
            idle()
            Thread.sleep(10)
        }
        // One more pass runs the main-thread work posted after the panel item arrived.
        idle()

        val panelPosition = adapter.currentList.indexOfFirst { it is SportsTableauItem.SportPanelItem }
        val panel = adapter.currentList[panelPosition] as SportsTableauItem.SportPanelItem
        assertTrue(panel.sportEvents.any { it.id == "sport-cup-final" })
        // findViewHolderForAdapterPosition gives null for rows that are not laid out, so the panel
        // is scrolled into view and idled first.
        grid.scrollToPosition(panelPosition)
        idle()
        val cards = (grid.findViewHolderForAdapterPosition(panelPosition) as TvSportsTableauAdapter.SportsTableauPanelViewHolder).binding.itemsRecycler
        cards.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()

        // Card 0 of the panel's inner list is expected to stand for the panel's first event.
        assertEquals(panel.sportEvents.first().id, sports.selectedEvent.value?.id)
        // The picked event opens its program page.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(panel.sportEvents.first().id, started.getParcelableExtra<CdpLauncher.LaunchParams>(CdpLauncher.KEY_LAUNCH_CONFIG)?.programAssetId)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
}
