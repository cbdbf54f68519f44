package se.tv4.tv4play.ui.mobile.myaccount.mylist

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.tv4.tv4play.domain.model.content.favorite.FavoriteType
import se.tv4.tv4play.domain.model.content.favorite.ParcelableFavoriteAsset
import se.tv4.tv4play.domain.model.content.page.PagePanelSource
import se.tv4.tv4play.ui.common.contextmenu.ContextMenuConfig
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.PhoneScreens.findText
import se.tv4.tv4play.ui.mobile.PhoneScreens.idleUntil
import se.tv4.tv4play.ui.mobile.contextmenu.ContextMenuFragment

/**
 * My list and continue watching on the phone (gateway stand-in, the app's graph): a program added from a card's
 * context menu shows in My list and its own context menu there removes it; an episode marked as watched brings
 * the next one into continue watching, whose menu removes it.
 */
@RunWith(RobolectricTestRunner::class)
class MyListFragmentTest {
    companion object {
        @BeforeClass @JvmStatic fun servers() = PhoneScreens.startServers()
        @AfterClass @JvmStatic fun stopServers() = PhoneScreens.stopServers()
    }

    @After
    fun tearDown() = PhoneScreens.tearDown()

    private fun signedIn(user: String): AppCompatActivity {
        PhoneScreens.startup()
        PhoneScreens.register(user)
        PhoneScreens.signIn(user)
        return PhoneScreens.host()
    }

    /** Taps the option [text] of an open context menu. */
    private fun tapOption(menu: Fragment, text: String) {
        idleUntil("the option $text") { menu.view?.let { findText(it, text) } != null }
        var row: View? = findText(menu.requireView(), text)
        while (row != null && !row.hasOnClickListeners()) row = row.parent as? View
        row!!.performClick()
    }

    @Test
    fun aProgramIsAddedToMyListAndRemovedFromIt() {
        val activity = signedIn("lister@example.com")
        val harbour = ParcelableFavoriteAsset("movie-harbour", "The Quiet Harbour", FavoriteType.MOVIE)
        val config = ContextMenuConfig(
            ContextMenuConfig.TextsConfig(title = "The Quiet Harbour"),
            ContextMenuConfig.OptionsConfig(toggleMyList = ContextMenuConfig.OptionsConfig.ToggleMyListOptionConfig(harbour)),
        )
        val cardMenu = ContextMenuFragment.newInstance(config, PagePanelSource.DEFAULT)
        cardMenu.show(activity.supportFragmentManager, "card")
        tapOption(cardMenu, "Add to My list")
        idleUntil("the menu to close") { !cardMenu.isAdded }

        val myList = MyListFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, myList).commitNow()
        idleUntil("the program in My list", onTimeout = { "screen shows ${PhoneScreens.texts(myList.requireView())}" }) { findText(myList.requireView(), "The Quiet Harbour") != null }

        var card: View? = findText(myList.requireView(), "The Quiet Harbour")
        while (card != null && !card.isLongClickable) card = card.parent as? View
        card!!.performLongClick()
        idleUntil("the card's menu") { myList.childFragmentManager.findFragmentByTag("ContextMenuFragment") != null }
        val menu = myList.childFragmentManager.findFragmentByTag("ContextMenuFragment")!!
        tapOption(menu, "Remove from My list")
        idleUntil("My list without the program", onTimeout = { "screen shows ${PhoneScreens.texts(myList.requireView())}" }) { findText(myList.requireView(), "The Quiet Harbour") == null }
    }

    @Test
    fun anEpisodeIsRemovedFromContinueWatching() {
        val activity = signedIn("watcher@example.com")
        var marked: String? = null
        var deleted: String? = null
        activity.supportFragmentManager.setFragmentResultListener("RESULT_MARKED_AS_SEEN", activity) { _, b -> marked = b.getString("se.tv4.tv4play.extra.CONTENT_RESULT") }
        activity.supportFragmentManager.setFragmentResultListener("RESULT_DELETED_FROM_CW", activity) { _, b -> deleted = b.getString("se.tv4.tv4play.extra.CONTENT_RESULT") }

        val seen = ContextMenuFragment.newInstance(
            ContextMenuConfig(
                ContextMenuConfig.TextsConfig(title = "The Letter"),
                ContextMenuConfig.OptionsConfig(markAsSeen = ContextMenuConfig.OptionsConfig.MarkAsSeenInCwOptionConfig("ep-valley-1-1")),
            ),
            PagePanelSource.DEFAULT,
        )
        seen.show(activity.supportFragmentManager, "seen")
        tapOption(seen, "Mark as watched")
        idleUntil("the next episode") { marked != null }

        val entry = ContextMenuFragment.newInstance(
            ContextMenuConfig(
                ContextMenuConfig.TextsConfig(title = "Old Roads"),
                ContextMenuConfig.OptionsConfig(deleteFromCw = ContextMenuConfig.OptionsConfig.DeleteFromCwOptionConfig("cw-ep-valley-1-2")),
            ),
            PagePanelSource.DEFAULT,
        )
        entry.show(activity.supportFragmentManager, "entry")
        tapOption(entry, "Remove from Continue watching")
        idleUntil("the removal") { deleted != null }
        assertEquals("cw-ep-valley-1-2", deleted)
    }
}
