package se.tv4.tv4play.ui.common.channels

import android.app.Application
import java.util.Calendar
import java.util.Date
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import se.tv4.tv4play.domain.model.content.channel.EpgItem
import se.tv4.tv4play.domain.model.content.channel.EpgItemType
import se.tv4.tv4play.domain.model.content.misc.ImageImpl
import se.tv4.tv4play.domain.model.content.misc.Synopsis
import se.tv4.tv4play.ui.common.channels.ChannelsTableauViewModel.ChannelTableauPageLoadingState.Companion.LoadingState
import se.tv4.tv4play.ui.mobile.PhoneScreens

/**
 * The channels tableau, as the application's graph builds it: the picker channels and the selected
 * channel's schedule from the gateway stand-in, and the more-info sheet built for an EPG item that
 * has no on-demand media.
 */
@RunWith(RobolectricTestRunner::class)
class ChannelsTableauViewModelTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = PhoneScreens.tearDown()

    @Test
    fun pickerLoadsTheChannelsAndThenTheSelectedChannelsSchedule() {
        val viewModel = GlobalContext.get().get<ChannelsTableauViewModel>()
        // The screen stores its selection first; the picker load then loads that channel's day.
        viewModel.currentQuery = "channel-one"
        viewModel.lastUpdated = Date()

        viewModel.fetchChannelPickerChannels()
        PhoneScreens.idleUntil("the schedule", 10_000) { viewModel.tableauListState.value.channel != null }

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

    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() = PhoneScreens.startServers()

        @JvmStatic
        @AfterClass
        fun stopStandIns() = PhoneScreens.stopServers()
    }
}
