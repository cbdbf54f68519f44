package se.tv4.tv4play.ui.mobile.clips

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.navigation.fragment.NavHostFragment
import fi.welnevik.R
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.ui.common.consent.OneTrustConsentActivity
import se.tv4.tv4play.ui.common.startup.SplashActivity
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.main.BottomNavigationActivity
import se.tv4.tv4play.ui.mobile.page.StartPage

/**
 * The clips page as the app's custom-scheme clips link opens it (splash, consent, then the shell's
 * UriDataHandler): its page buttons and the selected clip page's panels with their clips, from the
 * gateway.
 */
@RunWith(RobolectricTestRunner::class)
class ClipsPageTest {

    @After
    fun tearDown() = PhoneScreens.tearDown()

    private fun started(from: Activity): Intent {
        PhoneScreens.idleUntil("${from.javaClass.simpleName} to start the next screen") { shadowOf(from).peekNextStartedActivity() != null }
        return shadowOf(from).nextStartedActivity
    }

    @Test
    fun clipsLinkOpensTheClipsPageWithItsClips() {
        PhoneScreens.startup()
        StartPage.bindReno()
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("x-mtvsuomi://clips")).setPackage(app.packageName)
        assertEquals(SplashActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        val consentIntent = started(splash)
        val consent = Robolectric.buildActivity(OneTrustConsentActivity::class.java, consentIntent).setup().get()
        PhoneScreens.settle(100)
        StartPage.tap(PhoneScreens.findText(consent.window.decorView, "Accept all")!!)
        shadowOf(splash).receiveResult(consentIntent, Activity.RESULT_OK, null)
        val shellIntent = started(splash)
        val activity = Robolectric.buildActivity(BottomNavigationActivity::class.java, shellIntent).setup().get()

        PhoneScreens.idleUntil("the clips page") { activity.navController.currentDestination?.id == R.id.clips }
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        PhoneScreens.idleUntil("the clips fragment") { host.childFragmentManager.primaryNavigationFragment is ClipsFragment }
        val clips = host.childFragmentManager.primaryNavigationFragment as ClipsFragment
        PhoneScreens.idleUntil("the clips", onTimeout = { PhoneScreens.texts(clips.requireView()).toString() }) {
            PhoneScreens.texts(clips.requireView()).containsAll(listOf("News", "Making The Quiet Harbour"))
        }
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
