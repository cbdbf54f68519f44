/*
 * Drives the TV hub with D-pad key events and checks where focus lands and which screens open.
 * startHub puts the UI mode in television and turns touch mode off before building the hub, then
 * waits for start page rows; every test calls it first. press sends a key to the activity and,
 * when nothing consumes an arrow, performs the focus search the view root would, so focus moves as
 * on a device. focusedText, isInMenu and content read the focused label, whether focus is inside
 * the menu, and the fragment in the content container, and openFromMenu combines them to walk the
 * menu to a title.
 */
package se.tv4.tv4play.ui.tv.navigation

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import fi.welnevik.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.PhoneScreens.idleUntil
import se.tv4.tv4play.ui.mobile.PhoneScreens.texts
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.cdp.CdpLauncher
import se.tv4.tv4play.ui.mobile.page.StartPage
import se.tv4.tv4play.ui.tv.allprograms.AllProgramsFragment
import se.tv4.tv4play.ui.tv.cdp.CdpActivity
import se.tv4.tv4play.ui.tv.categories.CategoryGridFragment
import se.tv4.tv4play.ui.tv.channels.TvChannelTableauActivity
import se.tv4.tv4play.ui.tv.clips.ClipsFragment
import se.tv4.tv4play.ui.tv.player.TvPlayerActivity
import se.tv4.tv4play.ui.tv.sports.TvSportsFragment
import java.time.Duration

/**
 * The TV hub driven by D-pad keys, as a TV delivers them (no touch mode; an arrow no view consumes
 * moves focus the way the view root does), under the app's own graph and the stand-in servers.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class TvHubNavigationTest : StandInServersTest() {
    /**
     * Set only by startHub; the hub getter reads through it, so after restart it still returns the
     * same activity.
     */
    private lateinit var hubController: ActivityController<TvHubActivity>
    private val hub get() = hubController.get()

    private fun startHub() {
        val app = RuntimeEnvironment.getApplication()
        PhoneScreens.startup()
        shadowOf(app.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
            .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        // With touch mode off, views take focus by keys, which the focus checks below rely on.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        hubController = Robolectric.buildActivity(TvHubActivity::class.java).setup()
        // Waits until the start page's row list has laid out at least one child.
        idleUntil("start page row") { hub.findViewById<RecyclerView>(R.id.carousel_main_list)?.let { it.childCount > 0 } == true }
    }

    /** A D-pad press: the activity's dispatch first, then, if nothing consumed it, the view root's focus move. */
    private fun press(code: Int) {
        // Only the down event's result decides the fallback; the up event's result is ignored.
        val handled = hub.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        hub.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        // Only the four arrows map to a direction; CENTER and BACK get null and never trigger a
        // focus move here.
        val direction = when (code) {
            KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT
            KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
            KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
            KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
            else -> null
        }
        if (!handled && direction != null) {
            // As the view root does: a search that returns the focused view itself moves nothing.
            val focused = hub.window.decorView.findFocus()
            val next = focused?.focusSearch(direction)
            if (next != null && next != focused) next.requestFocus(direction)
        }
        // 300 ms of looper time after each press lets posted work and animations run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }

    private fun focusedText(): String? {
        // Depth-first, returns the first TextView's text under the focused view; null if nothing
        // is focused or it holds no TextView.
        fun text(view: View?): String? = when (view) {
            is TextView -> view.text.toString()
            is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { text(view.getChildAt(it)) }
            else -> null
        }
        return text(hub.window.decorView.findFocus())
    }

    private fun isInMenu(view: View?): Boolean {
        // Walks up the parent chain from the view; reaching menu_container means the view is in
        // the menu.
        val menu = hub.findViewById<View>(R.id.menu_container)
        var v: View? = view
        while (v != null) {
            if (v == menu) return true
            v = v.parent as? View
        }
        return false
    }

    private fun content() = hub.supportFragmentManager.findFragmentById(R.id.content_container)

    /** Moves up or down the menu to [title] and presses it. */
    private fun openFromMenu(title: String) {
        // Focus outside the menu is first sent there with LEFT.
        if (!isInMenu(hub.window.decorView.findFocus())) press(KeyEvent.KEYCODE_DPAD_LEFT)
        // This order must match the menu from top to bottom, since direction is picked by
        // comparing indexes.
        val titles = listOf("Search", "Home", "Categories", "News", "Channels", "Sport", "Clips")
        // Each round moves one row, at most seven; from Home (1) to Sport (5) four DOWN presses
        // are made and the rest of the rounds do nothing. An unknown focused label gives -1, which
        // presses DOWN.
        repeat(titles.size) {
            val at = titles.indexOf(focusedText())
            val to = titles.indexOf(title)
            if (at == to) return@repeat
            press(if (at < to) KeyEvent.KEYCODE_DPAD_DOWN else KeyEvent.KEYCODE_DPAD_UP)
        }
        // Fails here if the walk ran out before focus reached the title.
        assertEquals(title, focusedText())
        press(KeyEvent.KEYCODE_DPAD_CENTER)
    }

    @Test
    fun leftFromThePageRowsGoesToTheMenuAndRightComesBack() {
        startHub()
        val rows = hub.findViewById<View>(R.id.carousel_main_list)
        assertTrue("the start page's rows have focus", rows.hasFocus())

        press(KeyEvent.KEYCODE_DPAD_LEFT)
        assertTrue("focus went to the menu", isInMenu(hub.window.decorView.findFocus()))
        assertEquals("Home", focusedText())

        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertTrue("focus is back in the rows", rows.hasFocus())
    }

    @Test
    fun theMenuOpensCategoriesAllProgramsSportsAndClips() {
        startHub()

        openFromMenu("Categories")
        idleUntil("category grid") { content() is CategoryGridFragment && texts(content()!!.requireView()).contains("A to Z") }

        // The A-Z card of the grid opens all programs.
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        // Up to two more RIGHT presses, stopping once the A to Z card has focus.
        repeat(2) { if (focusedText() != "A to Z") press(KeyEvent.KEYCODE_DPAD_RIGHT) }
        assertEquals("A to Z", focusedText())
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        // A missing fragment, view, list or adapter counts as zero items.
        idleUntil("all programs") {
            (content() as? AllProgramsFragment)?.view?.findViewById<RecyclerView>(R.id.all_programs_list)?.adapter?.itemCount ?: 0 > 0
        }

        openFromMenu("Sport")
        idleUntil("sports rows") {
            (content() as? TvSportsFragment)?.view?.findViewById<RecyclerView>(R.id.carousel_main_list)?.let { it.childCount > 0 } == true
        }
        // Focus lands on the first sport event's card, laid out below the tabs with its height; CENTER opens its program page.
        val sportsRow = content()!!.requireView().findViewById<RecyclerView>(R.id.carousel_main_list)
        // Focus must sit on a direct child of the row, that is on a card, not on the tabs.
        idleUntil("a focused sports card") { sportsRow.findFocus()?.parent == sportsRow }
        val card = sportsRow.findFocus()
        assertTrue("the card is ${card.height} px tall", card.height > 0)
        assertTrue(texts(card).contains("City Cup Final"))
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        // nextStartedActivity takes the intent off the shadow's queue, so each started screen is
        // read once.
        val cdp = shadowOf(hub).nextStartedActivity
        assertEquals(CdpActivity::class.java.name, cdp.component!!.className)
        assertEquals("sport-cup-final", cdp.getParcelableExtra<CdpLauncher.LaunchParams>(CdpLauncher.KEY_LAUNCH_CONFIG)?.programAssetId)

        openFromMenu("Clips")
        idleUntil("clips") { content() is ClipsFragment && texts(content()!!.requireView()).contains("News") }
    }

    @Test
    fun atAClipsEndTheCountdownPlaysTheClipItNames() {
        startHub()
        openFromMenu("Clips")
        idleUntil("clips") { content() is ClipsFragment && texts(content()!!.requireView()).contains("Making The Quiet Harbour") }
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        StartPage.bindReno()
        // The player is built from the intent the clip's CENTER press started.
        val player = Robolectric.buildActivity(TvPlayerActivity::class.java, shadowOf(hub).nextStartedActivity).setup().get().window.decorView
        // After the preroll and the clip, the panel names the next clip and its countdown starts that one.
        idleUntil("the countdown", 40_000) { texts(player).any { it.startsWith("Valley Nights recap starts in") } }
        idleUntil("the next clip", onTimeout = { PhoneScreens.composeTexts(player).toString() }) { "Valley Nights recap" in PhoneScreens.composeTexts(player) }
    }

    @Test
    fun backFromAChannelsScheduleTheArrowsMoveFocusAgain() {
        startHub()
        openFromMenu("Channels")
        idleUntil("a focused channel card") { content()?.view?.findFocus()?.let { texts(it).contains("Channel One") } == true }
        // The upsell tile between the viewer's channels and the others says what it offers.
        assertTrue(texts(content()!!.requireView()).contains(hub.getString(R.string.channels__upgrade_desc_logged_in)))
        // A long press on the card opens the channel's schedule over the hub.
        var card: View = content()!!.requireView().findFocus()
        // Climbs from the focused view to the first long-clickable ancestor, the card itself.
        while (!card.isLongClickable) card = card.parent as View
        card.performLongClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertEquals(TvChannelTableauActivity::class.java.name, shadowOf(hub).nextStartedActivity.component!!.className)
        // Pausing and stopping the hub plays the part of the schedule screen covering it.
        hubController.pause().stop()

        // Back: the hub returns and its channels page reloads; an arrow key moves focus in the page.
        hubController.restart().start().resume()
        // Gives the channels page time to reload before the arrow is pressed.
        PhoneScreens.settle(2000)
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        val focused = hub.window.decorView.findFocus()
        assertTrue("focus is in the page: $focused", focused != null && !isInMenu(focused))
    }
}
