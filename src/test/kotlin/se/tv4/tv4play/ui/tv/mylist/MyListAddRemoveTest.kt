package se.tv4.tv4play.ui.tv.mylist

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.InitializationProvider
import androidx.test.platform.app.InstrumentationRegistry
import fi.welnevik.R
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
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
import se.tv4.tv4play.api.clientgateway.FavoritesApi
import se.tv4.tv4play.domain.model.content.favorite.FavoriteType
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4play.ui.tv.lists.multiple.model.TV4MultipleListItem
import se.tv4.tv4play.ui.tv.lists.program.model.TV4ProgramListItem
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel
import se.tv4.tv4play.ui.tv.search.SearchFragment

/**
 * My list on TV under the app's own graph, signed in against the stand-ins: a program found by
 * search is added through its context menu and then listed on My list (as a card that opens the program's page,
 * and no login offer); its context menu there removes it again and the empty view returns. An option is clicked once the menu shows it: while
 * the menu loads its options stay hidden, as a user sees them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class MyListAddRemoveTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
    }

    @After
    fun tearDown() = stopKoin()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text?.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }

    /** Clicks the context menu option with this text once it shows (the menu is a dialog over the activity). */
    /** Searches "valley" on the TV search screen and long-presses Valley Nights, which opens its context menu. */
    private fun openValleyMenuInSearch(): FragmentActivity {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val search = SearchFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, search).commitNow()
        idle()
        host.findViewById<EditText>(R.id.search_edit).setText("valley")
        val hits = { search.binding.searchResultList.multipleListAdapter.currentList.filterIsInstance<TV4MultipleListItem.TV4AssetGridItem>().flatMap { it.items } }
        PhoneScreens.idleUntil("the hits") { hits().any { (it as? TV4ProgramListItem)?.program?.title == "Valley Nights" } }
        hits().filterIsInstance<TV4ProgramListItem>().single { it.program.title == "Valley Nights" }.onLongClick!!.invoke()
        return host
    }

    private fun clickMenuOption(activity: FragmentActivity, text: String) {
        val menu = { activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .filterIsInstance<se.tv4.tv4play.ui.tv.contextmenu.ContextMenuFragment>().firstOrNull() }
        PhoneScreens.idleUntil("the option $text") { menu()?.dialog?.window?.decorView?.let { findText(it, text) }?.isShown == true }
        var option: View? = findText(menu()!!.dialog!!.window!!.decorView, text)
        while (option != null && !option.isClickable) option = option.parent as? View
        option!!.performClick()
        PhoneScreens.idleUntil("the menu to close") { menu() == null }
    }

    @Test
    fun programIsAddedToAndRemovedFromMyList() {
        PhoneScreens.signInWithSession("mylist@example.com")

        // Search finds the program; its long press opens the context menu, which adds it.
        val searchHost = openValleyMenuInSearch()
        clickMenuOption(searchHost, app.getString(R.string.my_list__add_to_list))

        // My list shows it (a TV card shows the program's image, so the card is found by its item).
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The hub's view model, which the screen shares with the activity that shows it.
        host.getViewModel<TvHubViewModel>()
        val myList = MyListFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, myList).commitNow()
        val grid = host.findViewById<RecyclerView>(R.id.my_list_grid_view)
        val adapter = grid.adapter as MyListGridAdapter
        fun position() = adapter.currentList.indexOfFirst { (it as? MyListGridAdapter.MyListItem.ProgramItem)?.program?.title == "Valley Nights" }
        PhoneScreens.idleUntil("the program on my list") { grid.visibility == View.VISIBLE && position() >= 0 }
        idle()
        // The viewer is signed in: no login offer.
        assertFalse(host.findViewById<View>(R.id.open_login_button).isShown)

        // A click on its card opens the program's page.
        grid.scrollToPosition(position())
        idle()
        grid.findViewHolderForAdapterPosition(position())!!.itemView.performClick()
        idle()
        val extras = shadowOf(host).nextStartedActivity.extras!!
        @Suppress("DEPRECATION")
        assertTrue(extras.keySet().any { extras.get(it).toString().contains("series-valley") })

        // Its long press opens the menu again, which now removes it.
        grid.findViewHolderForAdapterPosition(position())!!.itemView.performLongClick()
        clickMenuOption(host, app.getString(R.string.my_list__remove_from_my_list))
        PhoneScreens.idleUntil("the empty view") { host.findViewById<View>(R.id.my_list_empty_view).visibility == View.VISIBLE }
        assertEquals(-1, position())
    }

    @Test
    fun programPageOptionOpensTheProgramPage() {
        val host = openValleyMenuInSearch()
        clickMenuOption(host, app.getString(R.string.general__program_page_cta))
        val started = shadowOf(host).nextStartedActivity
        assertEquals(CdpLauncher.LaunchParams("series-valley"), started.getParcelableExtra<CdpLauncher.LaunchParams>(CdpLauncher.KEY_LAUNCH_CONFIG))
    }

    @Test
    fun tabsShowProgramsAndClipsByKeys() {
        PhoneScreens.signInWithSession("mylist-tabs@example.com")
        runBlocking { GlobalContext.get().get<FavoritesApi>().run { addFavorite("series-valley", FavoriteType.SERIES); addFavorite("clip-harbour-making", FavoriteType.CLIP) } }
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.getViewModel<TvHubViewModel>()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MyListFragment()).commitNow()
        val adapter = host.findViewById<RecyclerView>(R.id.my_list_grid_view).adapter as MyListGridAdapter
        val shown = { adapter.currentList.mapNotNull { (it as? MyListGridAdapter.MyListItem.ProgramItem)?.program?.id ?: (it as? MyListGridAdapter.MyListItem.ClipItem)?.clip?.id } }
        PhoneScreens.idleUntil("the program on my list") { shown() == listOf("series-valley") }

        // The Programs tab has the focus; RIGHT onto Clips and CENTER show the clip, LEFT and CENTER the program again.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val window = host.window.decorView
        PhoneScreens.idleUntil("the focused Programs tab") { window.findFocus()?.id == R.id.line_program }
        PhoneScreens.key(window, KeyEvent.KEYCODE_DPAD_RIGHT)
        PhoneScreens.key(window, KeyEvent.KEYCODE_DPAD_CENTER)
        PhoneScreens.idleUntil("the clip on my list") { shown() == listOf("clip-harbour-making") }
        PhoneScreens.key(window, KeyEvent.KEYCODE_DPAD_LEFT)
        PhoneScreens.key(window, KeyEvent.KEYCODE_DPAD_CENTER)
        PhoneScreens.idleUntil("the program again") { shown() == listOf("series-valley") }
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
