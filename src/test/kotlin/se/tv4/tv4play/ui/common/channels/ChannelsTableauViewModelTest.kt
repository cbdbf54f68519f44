package se.tv4.tv4play.ui.common.channels

import android.app.Application
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.network.http.DefaultHttpEngine
import java.lang.reflect.Proxy
import java.net.ServerSocket
import java.util.Calendar
import java.util.Date
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import se.tv4.tv4play.api.clientgateway.PageApi
import se.tv4.tv4play.api.clientgateway.impl.ChannelApiImpl
import se.tv4.tv4play.domain.model.content.channel.EpgItem
import se.tv4.tv4play.domain.model.content.channel.EpgItemType
import se.tv4.tv4play.domain.model.content.misc.ImageImpl
import se.tv4.tv4play.domain.model.content.misc.Synopsis
import se.tv4.tv4play.ui.common.channels.ChannelsTableauViewModel.ChannelTableauPageLoadingState.Companion.LoadingState
import stand.gateway.Gateway

/**
 * The channels tableau: the picker channels and the selected channel's schedule from the gateway
 * stand-in, and the more-info sheet built for an EPG item that has no on-demand media.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChannelsTableauViewModelTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val port = ServerSocket(0).use { it.localPort }

    @Before
    fun start() = Gateway.start(port)

    @After
    fun stop() = Gateway.stop()

    @Test
    fun pickerLoadsTheChannelsAndThenTheSelectedChannelsSchedule() {
        val viewModel = ChannelsTableauViewModel(ChannelApiImpl(client()), unused<PageApi>())
        // The screen stores its selection first; the picker load then loads that channel's day.
        viewModel.currentQuery = "channel-one"
        viewModel.lastUpdated = Date()

        viewModel.fetchChannelPickerChannels()
        await { viewModel.tableauListState.value.channel != null }

        assertTrue(viewModel.channelSelectorState.value.channels!!.any { it.id == "channel-one" })
        assertEquals("channel-one", viewModel.tableauListState.value.channel!!.id)
        assertTrue(viewModel.tableauListState.value.channel!!.epgItems.isNotEmpty())
        assertEquals(LoadingState.IDLE, viewModel.pageLoadingState.value.state)
    }

    @Test
    fun airingItemWithoutMediaPlaysTheChannelOnlyWhenLoggedIn() {
        val now = Calendar.getInstance()
        val item = EpgItem(
            id = "epg-1",
            title = "Evening news",
            synopsis = Synopsis("Today's news", null, null),
            start = (now.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, -1) },
            end = (now.clone() as Calendar).apply { add(Calendar.HOUR_OF_DAY, 1) },
            type = EpgItemType.LIVE,
            banner = ImageImpl("https://images.example/banner.jpg"),
            media = null,
        )

        val loggedIn = createChannelMoreInfoConfig(item, app, "channel-one", null, "Plus", true)
        assertEquals("channel-one", loggedIn.options.play!!.id)
        assertNull(loggedIn.options.upsell)
        assertNull(loggedIn.options.openCdp)

        val loggedOut = createChannelMoreInfoConfig(item, app, "channel-one", null, "Plus", false)
        assertNull(loggedOut.options.play)
        assertNotNull(loggedOut.options.upsell)
        assertEquals(app.getString(fi.welnevik.R.string.channels__upgrade_desc_logged_out), loggedOut.options.upsell!!.buttonText)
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

    private inline fun <reified T> unused(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
            error("not used here: ${method.name}")
        } as T

    private fun client(): ApolloClient {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor { it.proceed(it.request().newBuilder().header("Authorization", "Bearer user-1").build()) }
            .build()
        return ApolloClient.Builder().serverUrl("http://127.0.0.1:$port/graphql").httpEngine(DefaultHttpEngine(okHttpClient)).build()
    }
}
