package se.tv4.tv4play.ui.mobile.main

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.cdp.CdpActivity
import se.tv4.tv4play.ui.mobile.page.StartPage
import stand.rest.StandIns

/**
 * Deep links as the platform hands them to the app: the activity the manifest names for the link (the splash) asks
 * for consent, opens the phone shell with the link, and the shell opens the linked program's page, by the custom
 * scheme (UriDataHandler) and by an https program link (DeepLink.uriMatcher); an opened push opens the link it names.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-port-mdpi") // the phone the start command shows
class DeepLinkTest : StandInServersTest() {
    private fun open(link: String): CdpActivity {
        PhoneScreens.startup()
        StartPage.bindReno()
        val app = RuntimeEnvironment.getApplication()
        val shell = StartPage.openLink(Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.packageName))
        PhoneScreens.idleUntil("the program page to start") { shadowOf(shell).peekNextStartedActivity() != null }
        return StartPage.next(shell, CdpActivity::class.java)
    }

    private fun assertShows(cdp: CdpActivity, title: String, episode: String) {
        PhoneScreens.idleUntil("the program page", onTimeout = { PhoneScreens.texts(cdp.window.decorView).toString() }) {
            PhoneScreens.texts(cdp.window.decorView).containsAll(listOf(title, episode))
        }
    }

    @Test
    fun customSchemeLinkOpensTheProgramPage() {
        assertShows(open("x-mtvsuomi://program/series-valley"), "Valley Nights", "Season 1")
    }

    @Test
    fun openedPushOpensItsLink() {
        StartPage.open()
        val link = "x-mtvsuomi://program/series-valley"
        val push = okhttp3.Request.Builder().url("http://127.0.0.1:${StandIns.INBOX}/push")
            .post(okhttp3.RequestBody.create(null, "{\"alert\":\"New episodes\",\"deep_link\":\"$link\"}")).build()
        okhttp3.OkHttpClient().newCall(push).execute().close()
        val app = RuntimeEnvironment.getApplication()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        PhoneScreens.idleUntil("the push's notification") { notifications.allNotifications.isNotEmpty() }
        notifications.allNotifications.single().contentIntent.send()
        PhoneScreens.idleUntil("the push's link to open") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(link, shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun httpsProgramLinkOpensTheProgramPage() {
        assertShows(open("https://www.mtv.fi/program/movie-harbour"), "The Quiet Harbour", "Drama")
    }
}
