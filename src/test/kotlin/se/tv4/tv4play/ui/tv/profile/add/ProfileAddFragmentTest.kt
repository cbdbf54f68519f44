package se.tv4.tv4play.ui.tv.profile.add

import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.InitializationProvider
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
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
import se.tv4.tv4play.ui.tv.profile.ProfilesActivity
import se.tv4.tv4play.ui.tv.profile.ProfilesViewModel.SelectProfileState
import stand.gateway.Gateway
import stand.rest.StandIns

/**
 * The TV add-profile screen in the profile lobby, under the app's own graph against the gateway
 * stand-in: the avatars offered come with the state that opened it, and a named profile with a
 * picked avatar is created and listed.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class ProfileAddFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        val accountUrl = GlobalContext.get().get<RemoteConfigCache>().currentConfig().accountApiUrl
        val (access, refresh) = AuthServiceImplTest.register(accountUrl, "family@example.com")
        GlobalContext.get().get<UserStore>().saveUser(User.EMPTY.copy(username = "family@example.com", session = Session(access, refresh, null)))
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun namedProfileWithPickedAvatarIsCreated() {
        val lobby = Robolectric.buildActivity(ProfilesActivity::class.java, ProfilesActivity.createIntent(app, showLobby = true)).setup().get()
        val profiles = lobby.profilesViewModel
        profiles.stateLiveData.awaitState { it is SelectProfileState.ShowProfileList }

        profiles.openAddProfile()
        val opened = profiles.stateLiveData.awaitState { it is SelectProfileState.ShowAddProfile } as SelectProfileState.ShowAddProfile
        idle()
        val avatars = lobby.findViewById<RecyclerView>(fi.welnevik.R.id.avatar_list)
        assertEquals(opened.profileAvatarUrls.size, avatars.adapter!!.itemCount)

        lobby.findViewById<EditText>(fi.welnevik.R.id.profile_name_input).setText("Kid")
        avatars.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(fi.welnevik.R.id.profile_image_container).performClick()
        lobby.findViewById<View>(fi.welnevik.R.id.create_profile_button).performClick()

        val list = profiles.stateLiveData.awaitState { it is SelectProfileState.ShowProfileList } as SelectProfileState.ShowProfileList
        val kid = list.profiles.single { it.name == "Kid" }
        assertEquals(opened.profileAvatarUrls[0], kid.avatarUrl)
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
