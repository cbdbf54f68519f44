/*
 * The one test starts the app's graph through androidx startup, then signs a user in through the
 * account server. It binds RenoService via Robolectric and attaches it to a ComponentActivity from
 * its lifecycleScope. It then posts PROFILES_CHANGED for that user's id to the server's notify
 * endpoint until the activity is finishing or 10 seconds pass. Servers run once per class, and
 * Koin is stopped after each test.
 */
package se.tv4.tv4play.services.reno

import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import androidx.startup.InitializationProvider
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.api.account.AuthApi
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.domain.model.config.UrlConfig
import se.tv4.tv4play.services.account.impl.AuthServiceImplTest
import se.tv4.tv4play.ui.mobile.PhoneScreens
import stand.rest.StandIns

/**
 * RENO under the app's own graph: a started activity attaches [RenoService]'s binder as the TV
 * player does; the service fetches the pending notifications and opens the stand-in's socket, and
 * a PROFILES_CHANGED pushed over it closes the activity.
 */
@RunWith(RobolectricTestRunner::class)
class RenoServiceTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() = PhoneScreens.startServers()

        @AfterClass
        @JvmStatic
        fun stopStandIns() = PhoneScreens.stopServers()
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Creating the provider under androidx startup's authority runs the initializers the
        // manifest registers, before each test.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
    }

    @After
    fun tearDown() {
        // Stopping Koin lets the next test's startup bring up a new graph.
        stopKoin()
    }

    @Test
    fun profilesChangedPushedOverTheSocketClosesTheAttachedActivity() {
        val koin = GlobalContext.get()
        val renoUrl = koin.get<UrlConfig>().renoApiUrl
        val (access, refresh) = AuthServiceImplTest.register(koin.get<UrlConfig>().accountApiUrl, "reno@example.com")
        val userStore = koin.get<UserStore>()
        userStore.saveUser(runBlocking { koin.get<AuthApi>().loginFromToken(access, refresh) })
        // The pushed notification must carry this id to reach this user's socket.
        val userId = userStore.getUser().userId.id

        val intent = Intent(app, RenoService::class.java)
        // The service is created and onBind is called directly; the returned binder must be a
        // RenoServiceBinder.
        val binder = Robolectric.buildService(RenoService::class.java, intent).create().get().onBind(intent) as RenoServiceBinder
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Launched in the activity's lifecycleScope, so it runs on the main thread and advances as
        // the loop below idles the main looper.
        activity.lifecycleScope.launch { binder.attachRenoService(activity) }

        // A push only reaches sockets already open, so it is repeated until the service has connected.
        val notify = """{"userId":"$userId","type":"PROFILES_CHANGED"}""".toRequestBody("application/json".toMediaType())
        val end = System.currentTimeMillis() + 10_000
        while (!activity.isFinishing && System.currentTimeMillis() < end) {
            OkHttpClient().newCall(Request.Builder().url(renoUrl + "notify").post(notify).build()).execute().use {
                // Each push is answered 204 whether or not a socket has connected yet.
                assertEquals(204, it.code)
            }
            Thread.sleep(100)
            // The sleep gives the network threads time to deliver, and idling then runs the
            // main-thread work that finishes the activity.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // A timeout without the push taking effect fails here.
        assertTrue(activity.isFinishing)
    }
}
