package se.tv4.tv4play.ui.tv.profile

import android.os.Looper
import androidx.startup.InitializationProvider
import java.time.Duration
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
import org.robolectric.annotation.Config
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.PhoneScreens.awaitState
import se.tv4.tv4play.ui.tv.navigation.TvHubActivity
import se.tv4.tv4play.ui.tv.profile.ProfilesViewModel.SelectProfileState

/**
 * The TV profile lobby under the app's own graph: with a remembered profile and no lobby asked
 * for, the activity signs in as that profile and goes on to the hub without showing the list.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class ProfilesActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var userStore: UserStore

    @Before
    fun setUp() {
        // Runs the app's androidx-startup initializers through their provider before the sign-in
        // helper is called.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        userStore = PhoneScreens.signInWithSession("family@example.com")
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun rememberedProfileGoesStraightToTheHub() {
        val profiles = GlobalContext.get().get<ProfilesViewModel>()
        profiles.openProfileListOrAutomaticSelect(false)
        // Main's id is known only from the listed profiles, so the list must load before the
        // remembered id can be set.
        val main = (profiles.stateLiveData.awaitState { it is SelectProfileState.ShowProfileList } as SelectProfileState.ShowProfileList)
            .profiles.single { it.name == "Main" }
        userStore.automaticSelectProfileId = main.id

        val activity = Robolectric.buildActivity(ProfilesActivity::class.java, ProfilesActivity.createIntent(app, showLobby = false)).setup().get()
        activity.profilesViewModel.stateLiveData.awaitState { it == SelectProfileState.NavigateToStartPage }
        // Idling the main looper afterwards runs any work the state change posted, before the
        // started activity is read.
        idle()

        assertEquals(TvHubActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
        assertEquals(main.id, userStore.session.profileId)
    }

    /**
     * Advances the main looper's clock by 100 ms, running the work that falls due by then.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() = PhoneScreens.startServers()

        @JvmStatic
        @AfterClass
        fun stopStandIns() = PhoneScreens.stopServers()
    }
}
