/*
 * Drives SplashViewModel through its NextUiAction steps with a real LoadRemoteConfigActionImpl, an
 * in-memory config cache and the app's consent manager, while StandIns serve the backends for the
 * whole class. Background work runs on a TestScope, so the minimum splash time passes only when
 * the test moves that scheduler forward, and main-thread updates appear only after the Robolectric
 * main looper is idled. Each test follows one order: security provider, consent prompt, banner
 * answered, onAcceptTermsResult, config load, then passMinTime. It then checks that OPEN_APP was
 * reached and that the post-splash runnable ran exactly once.
 */
package se.tv4.tv4play.ui.common.startup

import android.app.Application
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import java.time.Duration
import kotlinx.coroutines.cancel
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestScope
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.tv4.tv4play.api.remoteconfig.impl.FirebaseRemoteConfigApi
import se.tv4.tv4play.api.remoteconfig.impl.MemoryRemoteConfigCache
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigMapper
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigMapperImpl
import se.tv4.tv4play.api.remoteconfig.impl.RemoteConfigStoreImpl
import se.tv4.tv4play.api.storage.impl.analytics.AnalyticsSettingsStoreImpl
import se.tv4.tv4play.api.storage.impl.player.PlayerSettingsStoreImpl
import se.tv4.tv4play.api.storage.impl.rating.AppRatingStoreImpl
import se.tv4.tv4play.app.util.TV4BuildConfig
import se.tv4.tv4play.services.consent.impl.OneTrustConsentManagerImpl
import se.tv4.tv4play.services.remoteconfig.impl.LoadRemoteConfigActionImpl
import se.tv4.tv4play.ui.common.startup.SplashViewModel.SplashUiState.NextUiAction
import se.tv4.tv4play.ui.mobile.PhoneScreens.idleUntil
import stand.rest.StandIns

/**
 * The splash state machine over the app's own config loading and consent manager (the OneTrust and
 * Firebase Remote Config stand-ins underneath, the config fetched from its backend's stand-in): consent answered,
 * consent refused, config that fails to load.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SplashViewModelTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * With StandardTestDispatcher nothing runs until the test calls advanceTimeBy or runCurrent,
     * and delays use virtual time, so the minimum splash time costs no real waiting.
     */
    private val ioScope = TestScope(StandardTestDispatcher())
    private val mapper = RemoteConfigMapperImpl(Gson())
    private val buildConfig = TV4BuildConfig(app)
    /**
     * The view model is given this same cache instance, so the tests can read cachedConfig and
     * config from it after the load.
     */
    private val cache = MemoryRemoteConfigCache(app, mapper, buildConfig)
    private val consentManager = OneTrustConsentManagerImpl(app)
    /**
     * Counts runs of the post-splash runnable; JUnit makes a new instance per test, so it starts
     * at 0 in each.
     */
    private var postSplashJobs = 0

    @Before
    fun setUp() {
        // The default FirebaseApp can only be initialized once per process; a second initializeApp
        // would throw, hence the check.
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app)
        }
    }

    /**
     * Cancelling the scope drops any coroutine still pending in the test scheduler once the test
     * ends.
     */
    @After
    fun tearDown() = ioScope.cancel()

    companion object {
        // The backends are started once for the class rather than per test.
        @BeforeClass @JvmStatic fun servers() = StandIns.startAll()
        @AfterClass @JvmStatic fun stopServers() = StandIns.stopAll()
    }

    /** The fetch runs off the main thread; its answer reaches the splash through the main looper. */
    private fun awaitConfig(viewModel: SplashViewModel) =
        idleUntil("the config load") { viewModel.uiState.isConfigLoaded || viewModel.uiState.isConfigLoadedError }

    /**
     * The mapper can be swapped so the failure test can make config parsing throw. All four stores
     * share one preferences file.
     */
    private fun splashViewModel(configMapper: RemoteConfigMapper = mapper): SplashViewModel {
        val prefs = app.getSharedPreferences("splash-test", Context.MODE_PRIVATE)
        val loadConfig = LoadRemoteConfigActionImpl(
            FirebaseRemoteConfigApi(configMapper),
            buildConfig,
            cache,
            RemoteConfigStoreImpl(prefs),
            AppRatingStoreImpl(prefs),
            AnalyticsSettingsStoreImpl(prefs),
            PlayerSettingsStoreImpl(prefs),
            { SystemClock.elapsedRealtime() },
        )
        // The last argument supplies the post-splash job; the Runnable only counts its runs, so a
        // count of 1 shows it ran once.
        return SplashViewModel(loadConfig, cache, consentManager, ioScope) { Runnable { postSplashJobs++ } }
    }

    /**
     * With the default zero duration this runs only tasks that are already due, without moving the
     * looper's clock.
     */
    private fun idleMain(duration: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(duration)

    /** Passes the minimum time on the splash; the state update then runs on the main thread. */
    private fun passMinTime() {
        // One millisecond past the limit makes the minimum time strictly exceeded. The main looper
        // then applies the state update, and runCurrent runs any coroutine that update queued; in
        // a different order OPEN_APP would not yet be set.
        ioScope.testScheduler.advanceTimeBy(SplashViewModel.MIN_TIME_ON_SPLASH_MILLIS + 1)
        idleMain()
        ioScope.testScheduler.runCurrent()
    }

    /** What SplashActivity does for PROMPT_ACCEPT_TERMS: the consent banner opens and the user answers it. */
    private fun answerConsentBanner(buttonText: String) {
        // A fresh activity hosts the banner; the consent manager shows it into this activity's
        // window.
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        consentManager.showBanner(activity)
        // The labels passed in must match the banner's button text exactly; if no button matches,
        // `!!` throws and the test fails here.
        findButton(activity.window.decorView, buttonText)!!.performClick()
        idleMain()
    }

    /**
     * Depth-first over the view tree; the first Button with the exact text wins.
     */
    private fun findButton(view: View, text: String): Button? = when {
        view is Button && view.text == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findButton(view.getChildAt(it), text) }
        else -> null
    }

    /** Splash start up to the consent prompt: security provider first, then OneTrust asks for the banner. */
    private fun startToConsentPrompt(viewModel: SplashViewModel) {
        // The first step is always the security provider; idling before
        // onSecurityProviderInstalled lets the main-thread work queued at construction run first.
        assertEquals(NextUiAction.UPDATE_SECURITY_PROVIDER, viewModel.nextUiAction.value)
        idleMain()
        viewModel.onSecurityProviderInstalled()
        assertEquals(NextUiAction.PROMPT_ACCEPT_TERMS, viewModel.nextUiAction.value)
    }

    @Test
    fun consentAnsweredAndConfigLoadedOpensTheApp() {
        val viewModel = splashViewModel()
        startToConsentPrompt(viewModel)

        answerConsentBanner("Accept all")
        viewModel.onAcceptTermsResult()
        awaitConfig(viewModel)
        // Everything is resolved, but the splash stays for its minimum time.
        assertEquals(NextUiAction.WAIT, viewModel.nextUiAction.value)
        // Nothing has opened yet, so the runnable has not run.
        assertEquals(0, postSplashJobs)

        passMinTime()
        assertEquals(NextUiAction.OPEN_APP, viewModel.nextUiAction.value)
        assertTrue(viewModel.uiState.isAllSucceeded)
        // Accepting leaves consent granted and no banner due; the refusal test checks that
        // shouldShowBanner stays false there too.
        assertTrue(consentManager.isConsentGranted())
        assertFalse(consentManager.shouldShowBanner())
        assertNotNull(cache.cachedConfig)
        assertEquals(1, postSplashJobs)
    }

    @Test
    fun refusedConsentStillOpensTheAppWithoutConsent() {
        val viewModel = splashViewModel()
        startToConsentPrompt(viewModel)

        answerConsentBanner("Reject all")
        viewModel.onAcceptTermsResult()
        awaitConfig(viewModel)
        passMinTime()

        // A refusal is an answer: the banner is not asked for again and the app opens without consent.
        assertEquals(NextUiAction.OPEN_APP, viewModel.nextUiAction.value)
        assertTrue(viewModel.uiState.isTermsAccepted)
        assertFalse(consentManager.isConsentGranted())
        assertFalse(consentManager.shouldShowBanner())
        assertEquals(1, postSplashJobs)
    }

    @Test
    fun configThatFailsToLoadOpensTheAppOnTheShippedDefaults() {
        // Kotlin delegation forwards every other mapper call to the real mapper, so only
        // fromFirebaseConfig fails.
        val unreadableConfig = object : RemoteConfigMapper by mapper {
            override fun fromFirebaseConfig(firebaseConfig: FirebaseRemoteConfig) =
                throw IllegalStateException("remote config could not be read")
        }
        val viewModel = splashViewModel(unreadableConfig)
        startToConsentPrompt(viewModel)
        answerConsentBanner("Accept all")
        viewModel.onAcceptTermsResult()

        // The load is retried with its backoff before it gives up.
        awaitConfig(viewModel)
        // After the retries the load ends in the error flag, not the loaded flag; awaitConfig
        // returns on either flag.
        assertTrue(viewModel.uiState.isConfigLoadedError)
        assertFalse(viewModel.uiState.isConfigLoaded)
        passMinTime()

        assertEquals(NextUiAction.OPEN_APP, viewModel.nextUiAction.value)
        assertFalse(viewModel.uiState.isAllSucceeded)
        // No config was loaded, so none is cached; the config the cache then gives equals its
        // lazily built default.
        assertNull(cache.cachedConfig)
        assertEquals(cache.configLazy.value, cache.config)
        assertEquals(1, postSplashJobs)
    }
}
