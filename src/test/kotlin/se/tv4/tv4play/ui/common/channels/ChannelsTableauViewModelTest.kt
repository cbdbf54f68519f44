/*
 * Calls createChannelMoreInfoConfig directly for one EPG item whose media is null, and compares
 * the options it builds when the last argument is true and when it is false. The item airs from an
 * hour before now to an hour after, so it is on air when the config is built. With true the play
 * option carries the channel id and there is neither an upsell nor an open-CDP option; with false
 * there is no play option, and the upsell's button text is the logged-out upgrade string.
 */
package se.tv4.tv4play.ui.common.channels

import android.app.Application
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import se.tv4.tv4play.domain.model.content.channel.EpgItem
import se.tv4.tv4play.domain.model.content.channel.EpgItemType
import se.tv4.tv4play.domain.model.content.misc.ImageImpl
import se.tv4.tv4play.domain.model.content.misc.Synopsis
import se.tv4.tv4play.ui.mobile.StandInServersTest

/**
 * The channels tableau, as the application's graph builds it: the more-info sheet built for an EPG item that
 * has no on-demand media. (The picker channels and the selected channel's schedule are ChannelsPageTest's path.)
 */
@RunWith(RobolectricTestRunner::class)
class ChannelsTableauViewModelTest : StandInServersTest() {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun airingItemWithoutMediaPlaysTheChannelOnlyWhenLoggedIn() {
        // Calendar.add changes its receiver, so start and end are each built on their own clone;
        // adding to `now` directly would make both bounds the same moved instance.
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

        // Same item, channel id and "Plus" in both calls; only the final flag differs, which the
        // assertions treat as the logged-in state.
        val loggedIn = createChannelMoreInfoConfig(item, app, "channel-one", null, "Plus", true)
        assertEquals("channel-one", loggedIn.options.play!!.id)
        assertNull(loggedIn.options.upsell)
        assertNull(loggedIn.options.openCdp)

        val loggedOut = createChannelMoreInfoConfig(item, app, "channel-one", null, "Plus", false)
        assertNull(loggedOut.options.play)
        assertNotNull(loggedOut.options.upsell)
        // The expected text is read from the app's resources rather than written here, so it
        // follows whatever the string resource holds.
        assertEquals(app.getString(fi.welnevik.R.string.channels__upgrade_desc_logged_out), loggedOut.options.upsell!!.buttonText)
    }
}
