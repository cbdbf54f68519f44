/*
 * Checks MyListViewModel's activeProfile under the app's Koin graph, which the androidx startup
 * provider brings up in setUp and stopKoin tears down after each test, against servers
 * PhoneScreens starts once for the class. Signed in, the account's profile named "Main" comes
 * back; signed out, the answer is null. awaitProfile tells a null answer apart from no answer yet
 * by counting any emission as an answer.
 */
package se.tv4.tv4play.ui.tv.mylist

import android.os.Looper
import androidx.startup.InitializationProvider
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import se.tv4.tv4play.domain.model.account.UserProfile
import se.tv4.tv4play.ui.mobile.PhoneScreens

/**
 * The profile shown on My list on TV, from the app's own graph: the account's active profile from
 * the gateway stand-in, none when signed out.
 */
@RunWith(RobolectricTestRunner::class)
class MyListViewModelTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Running the startup provider runs the app's initializers, which starts the graph
        // GlobalContext reads; stopKoin in tearDown lets the next test start it again.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
    }

    @After
    fun tearDown() = stopKoin()

    private fun MyListViewModel.awaitProfile(): UserProfile? {
        // A null profile is a valid result, so a separate flag records that any value arrived.
        var answered = false
        var profile: UserProfile? = null
        activeProfile.observeForever { answered = true; profile = it }
        val deadline = System.currentTimeMillis() + 20_000
        while (!answered) {
            check(System.currentTimeMillis() < deadline) { "no profile answer" }
            // Advances the main looper 100 ms per round until an emission, failing after 20 s of
            // real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        return profile
    }

    @Test
    fun activeProfileOfTheAccountIsShown() {
        PhoneScreens.signInWithSession("profile@example.com")
        val viewModel = GlobalContext.get().get<MyListViewModel>()
        // The fetch must start before awaiting, or the wait runs out with no answer.
        viewModel.fetchActiveProfile()
        assertEquals("Main", viewModel.awaitProfile()?.name)
    }

    @Test
    fun signedOutListShowsNoProfile() {
        // The gateway refuses the profiles of a caller that is not signed in.
        val viewModel = GlobalContext.get().get<MyListViewModel>()
        viewModel.fetchActiveProfile()
        assertNull(viewModel.awaitProfile())
    }

    /**
     * The servers start once before the first test and stop after the last.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() = PhoneScreens.startServers()

        @JvmStatic
        @AfterClass
        fun stopStandIns() = PhoneScreens.stopServers()
    }
}
