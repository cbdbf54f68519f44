package se.tv4.tv4play.ui.mobile.main

import android.app.Activity
import android.content.Intent
import android.net.Uri
import org.junit.After
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.cdp.CdpActivity
import se.tv4.tv4play.ui.mobile.page.StartPage

/**
 * Deep links as the platform hands them to the app: the activity the manifest names for the link
 * opens the linked program's page, by the custom scheme (UriDataHandler) and by an https program
 * link (DeepLink.uriMatcher).
 */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {

    @After
    fun tearDown() = PhoneScreens.tearDown()

    private fun open(link: String): CdpActivity {
        PhoneScreens.startup()
        StartPage.bindReno()
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.packageName)
        val name = app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val shell = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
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
    fun httpsProgramLinkOpensTheProgramPage() {
        assertShows(open("https://www.mtv.fi/program/movie-harbour"), "The Quiet Harbour", "Drama")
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
