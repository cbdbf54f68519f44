/*
 * startThroughConsent is shared by the two start tests. It builds the splash from the package's
 * launch intent and waits for the consent screen to be started. It then clicks the button labelled
 * "Accept all", hands RESULT_OK back to the splash and waits for the following intent. nextStarted
 * polls because the splash's wait runs off the main thread. The other two tests inspect the Koin
 * graph the app has started: one checks named qualifiers, the other every registered definition.
 */
package se.tv4.tv4play.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.SavedStateHandle
import com.apollographql.apollo3.ApolloClient
import com.google.gson.Gson
import io.ktor.client.HttpClient
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.tv4.tv4play.di.BusEventModule
import se.tv4.tv4play.di.GsonModule
import se.tv4.tv4play.di.HttpClientModule
import se.tv4.tv4play.di.ImagingModule
import se.tv4.tv4play.di.MainModule
import se.tv4.tv4play.di.RenoModule
import se.tv4.tv4play.services.util.EventBus
import se.tv4.tv4play.ui.common.consent.OneTrustConsentActivity
import se.tv4.tv4play.ui.common.startup.SplashActivity
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.main.BottomNavigationActivity
import se.tv4.tv4play.ui.tv.navigation.TvHubActivity

/**
 * The start as a launcher does it, under the app's own Application and its Koin module list (the stand-ins serving,
 * as the start command runs them): the splash asks for consent, and once it is answered opens the phone shell, or on
 * a TV the hub.
 */
@RunWith(RobolectricTestRunner::class)
class StartPathTest : StandInServersTest() {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        PhoneScreens.startup()
        // As on a device: an activity the manifest doesn't register can't be started.
        shadowOf(app).checkActivities(true)
    }

    /**
     * Robolectric queues main-thread work until the looper is idled, so each step that posts work
     * is followed by this call.
     */
    private fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Depth-first search of the view tree that returns the first Button whose text equals the
     * label, or null when none matches.
     */
    private fun findButton(view: View, text: String): Button? = when {
        view is Button && view.text == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findButton(view.getChildAt(it), text) }
        else -> null
    }

    /** The splash waits its minimum time on a background dispatcher, so this polls the main thread. */
    private fun nextStarted(activity: Activity, timeoutMillis: Long = 10_000): Intent {
        // With a 20 ms sleep, the default 10,000 ms allows roughly 500 polls before it gives up.
        val end = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < end) {
            idleMain()
            // nextStartedActivity removes the intent from the shadow's queue, so the next call
            // returns the intent started after it; this is how the second call in
            // startThroughConsent gets the post-consent target.
            shadowOf(activity).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("nothing started from ${activity.javaClass.simpleName}")
    }

    private fun startThroughConsent(): Pair<SplashActivity, Intent> {
        // The !! fails here if the manifest declares no launcher activity for the package.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()

        val consentIntent = nextStarted(splash)
        assertEquals(OneTrustConsentActivity::class.java.name, consentIntent.component!!.className)
        // Robolectric doesn't launch started intents itself, so the consent activity is built from
        // the captured intent.
        val consent = Robolectric.buildActivity(OneTrustConsentActivity::class.java, consentIntent).setup().get()
        idleMain()
        findButton(consent.window.decorView, "Accept all")!!.performClick()
        idleMain()
        // The click doesn't reach the splash on its own; receiveResult delivers the consent's
        // RESULT_OK to it as onActivityResult.
        shadowOf(splash).receiveResult(consentIntent, Activity.RESULT_OK, null)

        return splash to nextStarted(splash)
    }

    @Test
    fun phoneStartGoesFromSplashThroughConsentToTheBottomNavigationShell() {
        val (splash, next) = startThroughConsent()
        assertEquals(BottomNavigationActivity::class.java.name, next.component!!.className)
        // The splash finishes itself once it has handed over to the shell.
        assertTrue(splash.isFinishing)
    }

    /**
     * The "television" qualifier makes Robolectric report a television UI mode in the
     * configuration.
     */
    @Test
    @Config(qualifiers = "television")
    fun tvStartGoesFromSplashThroughConsentToTheHub() {
        PhoneScreens.television()
        val (_, next) = startThroughConsent()
        assertEquals(TvHubActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun namedBindingsResolveUnderTheQualifiersTheirModulesDeclare() {
        val koin = GlobalContext.get()
        // Calls without an assertion still check something: koin.get throws if the binding is
        // missing under that qualifier.
        assertTrue(koin.get<String>(MainModule.appVersionQualifier).isNotEmpty())
        koin.get<Int>(ImagingModule.imageLoadTimeoutQualifier)
        // Two distinct HTTP clients: the signed-in one adds the authorization interceptor.
        val plain = koin.get<OkHttpClient>(HttpClientModule.httpClientQualifier)
        val signedIn = koin.get<OkHttpClient>(HttpClientModule.authenticatedHttpClientQualifier)
        assertNotSame(plain, signedIn)
        // The signed-in client must carry more interceptors than the plain one.
        assertTrue(signedIn.interceptors.size > plain.interceptors.size)
        koin.get<ApolloClient>(named("gatewayApiClient"))
        koin.get<EventBus>(BusEventModule.accountServiceBusEventQualifier)
        // Two distinct Gson instances prove the lower-case qualifier names its own definition.
        assertNotSame(koin.get<Gson>(), koin.get<Gson>(GsonModule.lowerCaseGsonQualifier))
        koin.get<X509TrustManager>(RenoModule.renoWebSocketTrustManagerQualifier)
        koin.get<HttpClient>(RenoModule.renoWebSocketClientQualifier)
    }

    /** Each definition of the graph MtvApplication starts, resolved with what its callers hand in. */
    @OptIn(KoinInternalApi::class)
    @Test
    fun everyDefinitionOfTheAppGraphResolves() {
        val koin = GlobalContext.get()
        // ActivityNavigator is made for an activity; view models get their saved state from their owner.
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val root = koin.scopeRegistry.rootScope.scopeQualifier
        val definitions = koin.instanceRegistry.instances.values.map { it.beanDefinition }.distinct()
        // Every definition must be in the root scope, so resolving from the root below reaches
        // each one; the non-empty check keeps the later assertion from passing on an empty
        // registry.
        assertTrue(definitions.isNotEmpty() && definitions.all { it.scopeQualifier == root })
        // runCatching per definition collects every failure instead of stopping at the first;
        // definitions that declare parameters take the activity and a fresh SavedStateHandle from
        // parametersOf.
        val failures = definitions.mapNotNull { definition ->
            runCatching { koin.get<Any>(definition.primaryType, definition.qualifier) { parametersOf(activity, SavedStateHandle()) } }
                .exceptionOrNull()?.let { "$definition: $it" }
        }
        // Comparing with an empty list makes the assertion message name each failing definition
        // and its exception.
        assertEquals(emptyList<String>(), failures)
    }
}
