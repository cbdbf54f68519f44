package se.tv4.tv4play.ui.tv.mylist

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.InitializationProvider
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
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
import se.tv4.tv4play.domain.model.content.favorite.FavoriteType
import se.tv4.tv4play.domain.model.content.favorite.ParcelableFavoriteAsset
import se.tv4.tv4play.services.account.impl.AuthServiceImplTest
import se.tv4.tv4play.ui.common.favorites.FavoritesViewModel
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel
import stand.gateway.Gateway
import stand.rest.StandIns

/**
 * The TV my-list screen under the app's own graph against the stand-ins: a program in the
 * signed-in user's list shows as a card (and no login offer), and clicking it opens the program's page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class MyListFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        val accountUrl = GlobalContext.get().get<RemoteConfigCache>().currentConfig().accountApiUrl
        val (access, refresh) = AuthServiceImplTest.register(accountUrl, "fan@example.com")
        GlobalContext.get().get<UserStore>().saveUser(User.EMPTY.copy(username = "fan@example.com", session = Session(access, refresh, null)))
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun programInMyListShowsAsACardThatOpensItsPage() {
        GlobalContext.get().get<FavoritesViewModel>()
            .addFavorite(ParcelableFavoriteAsset("movie-harbour", "The Quiet Harbour", FavoriteType.MOVIE))
        idle()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The hub's view model, which the screen shares with the activity that shows it.
        activity.getViewModel<TvHubViewModel>()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, MyListFragment(), "TAG_MY_LIST").commitNow()

        val grid = activity.findViewById<RecyclerView>(fi.welnevik.R.id.my_list_grid_view)
        val adapter = grid.adapter as MyListGridAdapter
        val deadline = System.currentTimeMillis() + 20_000
        fun programPosition() = (0 until adapter.itemCount).firstOrNull { adapter.getItemViewType(it) == MyListGridAdapter.MyListItem.TYPE_PROGRAM }
        while (programPosition() == null) {
            check(System.currentTimeMillis() < deadline) { "no program card shown" }
            idle()
            Thread.sleep(10)
        }
        idle()
        // The viewer is signed in: no login offer.
        assertFalse(activity.findViewById<android.view.View>(fi.welnevik.R.id.open_login_button).isShown)

        grid.scrollToPosition(programPosition()!!)
        idle()
        grid.findViewHolderForAdapterPosition(programPosition()!!)!!.itemView.performClick()
        idle()
        val started = shadowOf(activity).nextStartedActivity
        val extras = started.extras!!
        @Suppress("DEPRECATION")
        assertTrue(extras.keySet().any { extras.get(it).toString().contains("movie-harbour") })
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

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
