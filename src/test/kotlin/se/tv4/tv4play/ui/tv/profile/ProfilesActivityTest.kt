package se.tv4.tv4play.ui.tv.profile

import android.os.Looper
import androidx.lifecycle.LiveData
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
import se.tv4.tv4play.api.remoteconfig.RemoteConfigCache
import se.tv4.tv4play.api.storage.UserStore
import se.tv4.tv4play.domain.model.account.Session
import se.tv4.tv4play.domain.model.account.User
import se.tv4.tv4play.services.account.impl.AuthServiceImplTest
import se.tv4.tv4play.ui.tv.navigation.TvHubActivity
import se.tv4.tv4play.ui.tv.profile.ProfilesViewModel.SelectProfileState
import stand.gateway.Gateway
import stand.rest.StandIns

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
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        userStore = GlobalContext.get().get()
        val accountUrl = GlobalContext.get().get<RemoteConfigCache>().currentConfig().accountApiUrl
        val (access, refresh) = AuthServiceImplTest.register(accountUrl, "family@example.com")
        userStore.saveUser(User.EMPTY.copy(username = "family@example.com", session = Session(access, refresh, null)))
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun rememberedProfileGoesStraightToTheHub() {
        val profiles = GlobalContext.get().get<ProfilesViewModel>()
        profiles.openProfileListOrAutomaticSelect(false)
        val main = (profiles.stateLiveData.awaitState { it is SelectProfileState.ShowProfileList } as SelectProfileState.ShowProfileList)
            .profiles.single { it.name == "Main" }
        userStore.automaticSelectProfileId = main.id

        val activity = Robolectric.buildActivity(ProfilesActivity::class.java, ProfilesActivity.createIntent(app, showLobby = false)).setup().get()
        activity.profilesViewModel.stateLiveData.awaitState { it == SelectProfileState.NavigateToStartPage }
        idle()

        assertEquals(TvHubActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        assertTrue(activity.isFinishing)
        assertEquals(main.id, userStore.session.profileId)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun LiveData<SelectProfileState>.awaitState(until: (SelectProfileState) -> Boolean): SelectProfileState {
        val deadline = System.currentTimeMillis() + 20_000
        while (value == null || !until(value!!)) {
            check(System.currentTimeMillis() < deadline) { "no matching state, last: $value" }
            idle()
            Thread.sleep(10)
        }
        return value!!
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() {
            Gateway.start(18081)
            StandIns.startAll()
        }

        @JvmStatic
        @AfterClass
        fun stopStandIns() {
            StandIns.stopAll()
            Gateway.stop()
        }
    }
}
