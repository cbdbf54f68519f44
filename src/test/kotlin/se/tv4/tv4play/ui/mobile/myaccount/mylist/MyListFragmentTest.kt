package se.tv4.tv4play.ui.mobile.myaccount.mylist

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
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
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.contextmenu.ContextMenuFragment

/**
 * My list on the phone (gateway stand-in, the app's graph): a program added from a card's context menu shows in
 * My list as a card (posters carry no title text: its own context menu names it), and that menu removes it.
 */
@RunWith(RobolectricTestRunner::class)
class MyListFragmentTest : StandInServersTest() {
    /** Taps the option [text] of an open context menu. */
    private fun tapOption(menu: Fragment, text: String) {
        idleUntil("the option $text") { menu.view?.let { findText(it, text) } != null }
        // The sheet looks up what the options act on (whether the program is in My list) before they act.
        PhoneScreens.settle(1_500)
        var row: View? = findText(menu.requireView(), text)
        while (row != null && !row.hasOnClickListeners()) row = row.parent as? View
        row!!.performClick()
    }

    @Test
    fun aProgramIsAddedToMyListAndRemovedFromIt() {
        PhoneScreens.startup()
        PhoneScreens.register("lister@example.com")
        PhoneScreens.signIn("lister@example.com")
        val activity: AppCompatActivity = PhoneScreens.host()
        val harbour = ParcelableFavoriteAsset("movie-harbour", "The Quiet Harbour", FavoriteType.MOVIE)
        val config = ContextMenuConfig(
            ContextMenuConfig.TextsConfig(title = "The Quiet Harbour"),
            ContextMenuConfig.OptionsConfig(toggleMyList = ContextMenuConfig.OptionsConfig.ToggleMyListOptionConfig(harbour)),
        )
        val cardMenu = ContextMenuFragment.newInstance(config, PagePanelSource.EMPTY)
        cardMenu.show(activity.supportFragmentManager, "card")
        tapOption(cardMenu, "Add to My list")
        idleUntil("the menu to close") { !cardMenu.isAdded }

        val myList = MyListFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, myList).commitNow()
        val list = myList.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Row 0 is the tab row; the program's card follows it.
        idleUntil("the program's card in My list", onTimeout = { "screen shows ${PhoneScreens.texts(myList.requireView())}" }) {
            list.findViewHolderForAdapterPosition(1) is MyListAdapter.ProgramViewHolder
        }

        list.findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        idleUntil("the card's menu") { myList.childFragmentManager.findFragmentByTag("ContextMenuFragment")?.view?.let { findText(it, "The Quiet Harbour") } != null }
        val menu = myList.childFragmentManager.findFragmentByTag("ContextMenuFragment")!!
        tapOption(menu, "Remove from My list")
        idleUntil("My list without the program", onTimeout = { "screen shows ${PhoneScreens.texts(myList.requireView())}" }) {
            findText(myList.requireView(), "You have not saved any programs yet.") != null && list.adapter!!.itemCount == 1
        }
    }
}
