package se.tv4.tv4play.ui.mobile.myaccount.notifications

import android.widget.RadioButton
import fi.welnevik.R
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import se.tv4.tv4play.services.notification.AirshipInboxService
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.PhoneScreens.idleUntil
import se.tv4.tv4play.ui.mobile.PhoneScreens.texts
import se.tv4.tv4play.ui.mobile.myaccount.MyAccountMenuFragment
import stand.rest.StandIns

/**
 * My account's notifications tab for a signed-in user: it lists the message posted to the Airship inbox stand-in,
 * and leaving the tab marks it read there.
 */
@RunWith(RobolectricTestRunner::class)
class NotificationCenterFragmentTest {
    companion object {
        @BeforeClass @JvmStatic fun servers() = PhoneScreens.startServers()
        @AfterClass @JvmStatic fun stopServers() = PhoneScreens.stopServers()
        private val INBOX = "http://127.0.0.1:${StandIns.INBOX}/messages"
    }

    @After
    fun tearDown() = PhoneScreens.tearDown()

    @Test
    fun listsThePostedMessageAndMarksItRead() {
        OkHttpClient().newCall(Request.Builder().url(INBOX)
            .post("""{"title":"New episodes","extra":{"body":"Season 2 is here"}}""".toRequestBody("application/json".toMediaType())).build())
            .execute().close()
        PhoneScreens.startup()
        PhoneScreens.register("inbox@example.com")
        PhoneScreens.signIn("inbox@example.com")
        // The inbox is fetched once, when the app's inbox service starts.
        val inbox = GlobalContext.get().get<AirshipInboxService>().airshipInbox
        idleUntil("the inbox fetch") { inbox.count > 0 }
        val fragment = MyAccountMenuFragment()
        PhoneScreens.host().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idleUntil("the tabs") { fragment.view?.findViewById<RadioButton>(R.id.radio_notification_center)?.isShown == true }

        fragment.requireView().findViewById<RadioButton>(R.id.radio_notification_center).performClick()
        idleUntil("the message", onTimeout = { "screen shows ${texts(fragment.requireView())}" }) {
            fragment.view?.let { texts(it).containsAll(listOf("New episodes", "Season 2 is here")) } == true
        }

        fragment.requireView().findViewById<RadioButton>(R.id.radio_support).performClick()
        idleUntil("the read mark") {
            OkHttpClient().newCall(Request.Builder().url(INBOX).build()).execute().use { it.body!!.string() }.contains("\"unread\":false")
        }
        assertTrue(inbox.getMessages(null).all { it.isRead })
    }
}
