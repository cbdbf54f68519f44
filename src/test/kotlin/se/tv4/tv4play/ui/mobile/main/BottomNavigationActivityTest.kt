package se.tv4.tv4play.ui.mobile.main

import fi.welnevik.R
import fi.welnevik.host.DeviceServices
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.page.StartPage
import stand.rest.StandIns

/**
 * The phone shell as the splash opens it, under the app's own Application and Koin modules: it
 * shows its bottom menu and starts on the start page (whose panels are ContentPageFragmentTest's path).
 */
@RunWith(RobolectricTestRunner::class)
class BottomNavigationActivityTest : StandInServersTest() {
    @Test
    fun opensOnTheStartPageWithItsBottomMenu() {
        val activity = StartPage.open().requireActivity() as BottomNavigationActivity

        val menu = activity.binding.bottomNavView.menu
        val shown = (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.map { it.itemId }
        assertEquals(listOf(R.id.start, R.id.news, R.id.channels_page, R.id.sports_page, R.id.discover_entry), shown)
        assertEquals(R.id.start, activity.navController.currentDestination?.id)
        // Nothing loads over the loaded page: the shell's spinner is hidden.
        assertFalse(activity.binding.progressLayout.backgroundView.isShown)
    }

    /**
     * The shell binds the RENO service while it is started, as on a device: signed in on the page that covers it, it
     * binds again on its return, and a LOGOUT_ALL from the stand-in then signs the app out.
     */
    @Test
    @Config(shadows = [DeviceServices::class])
    fun renoLogoutAllSignsTheAppOut() {
        PhoneScreens.startup()
        val shell = Robolectric.buildActivity(BottomNavigationActivity::class.java).setup()
        PhoneScreens.settle(500)
        shell.pause().stop()
        PhoneScreens.register("reno@example.com")
        PhoneScreens.signIn("reno@example.com")
        shell.restart().resume()
        val notify = """{"userId":"${PhoneScreens.userStore().getUser().userId.id}","type":"LOGOUT_ALL"}"""
        // A push reaches only the sockets already open, so it is repeated until the service has connected.
        PhoneScreens.idleUntil("the sign-out") {
            val body = notify.toRequestBody("application/json".toMediaType())
            OkHttpClient().newCall(Request.Builder().url("http://127.0.0.1:${StandIns.RENO}/notify").post(body).build()).execute().close()
            PhoneScreens.userStore().getUser().username.isEmpty()
        }
    }
}
