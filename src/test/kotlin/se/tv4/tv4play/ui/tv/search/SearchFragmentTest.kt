package se.tv4.tv4play.ui.tv.search

import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import fi.welnevik.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.PhoneScreens.idleUntil
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.tv.lists.multiple.model.TV4MultipleListItem

/**
 * The TV search screen under the app's own graph against the gateway stand-in: a typed query
 * shows the tab row and the grid of hits (programs and clips in one grid); a query nothing
 * matches shows the no-content message. The query is set while the field has no focus, as after
 * the keyboard's search action (which moves focus on to the results): the message stays when the
 * search then hands focus back to the field.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
class SearchFragmentTest : StandInServersTest() {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = PhoneScreens.startup()

    /** The search screen as the hub shows it, resumed; the query is typed into its field. */
    private fun search(query: String): SearchFragment {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = SearchFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        activity.findViewById<EditText>(R.id.search_edit).setText(query)
        return fragment
    }

    @Test
    fun typedQueryShowsHits() {
        val fragment = search("harbour")
        val list = fragment.binding.searchResultList
        // The popular searches' grid shows until the hits replace it under the tabs.
        idleUntil("the hits") {
            val rows = list.multipleListAdapter.currentList
            rows.firstOrNull() is TV4MultipleListItem.TV4MultipleListTabsListItem &&
                rows.any { it is TV4MultipleListItem.TV4AssetGridItem && it.items.isNotEmpty() }
        }

        val tabs = list.multipleListAdapter.currentList.first() as TV4MultipleListItem.TV4MultipleListTabsListItem
        val all = tabs.items.first()
        assertEquals(app.getString(R.string.search__tabs__all_results), all.title)
        assertTrue(all.isSelected)
        val grid = list.multipleListAdapter.currentList.filterIsInstance<TV4MultipleListItem.TV4AssetGridItem>().single()
        assertEquals("section_id_all_grid", grid.id)
        // The program and the clip the gateway finds for the query.
        assertEquals(listOf("movie-harbour", "clip-harbour-making"), grid.items.map { it.id })
        assertEquals(View.GONE, fragment.binding.searchNoContentFound.visibility)
    }

    @Test
    fun downFromTheTabsFocusesAHitAndUpGoesBackToTheSearchIcon() {
        // A TV window is not in touch mode: the D-pad moves focus onto the hits.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val fragment = search("Valley")
        val list = fragment.binding.searchResultList
        // Before the hits come, the popular searches' grid fills the same kind of row: wait for the
        // hits' grid under the tabs.
        fun hits() = list.takeIf { it.multipleListAdapter.currentList.firstOrNull() is TV4MultipleListItem.TV4MultipleListTabsListItem }
            ?.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<RecyclerView>(R.id.asset_section_item_list)
        idleUntil("the hits") { hits()?.let { it.childCount > 1 } == true }
        val grid = hits()!!
        // The clip's card fills its cell of the grid, as the program's card beside it does.
        assertEquals(grid.getChildAt(0).width, grid.getChildAt(1).width)
        // The search action puts the focus on the tabs; DOWN moves it to the grid, the row under them, onto its first card.
        fragment.binding.searchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val window = fragment.requireActivity().window.decorView
        PhoneScreens.key(window, KeyEvent.KEYCODE_DPAD_DOWN)
        assertEquals(1, fragment.focusedSectionIndex)
        assertEquals(0, fragment.focusedItemIndex)
        // The input row has faded out; UP to the tabs shows it again, and UP again goes to the search icon.
        PhoneScreens.settle(1000)
        repeat(2) { PhoneScreens.key(window, KeyEvent.KEYCODE_DPAD_UP) }
        assertTrue(fragment.binding.searchIconButton.isFocused)
    }

    @Test
    fun queryWithoutHitsShowsNoContentFound() {
        val fragment = search("zzqxv")
        idleUntil("the no-content message") { fragment.binding.searchNoContentFound.visibility == View.VISIBLE }
        assertTrue(fragment.binding.searchNoContentFoundText.text.contains("zzqxv"))
        assertTrue(fragment.binding.searchResultList.multipleListAdapter.currentList.isEmpty())
    }

    @Test
    fun recognizerErrorOfAnotherKindEndsVoiceListening() {
        val fragment = search("")
        val recognizer = shadowOf(fragment.speechToText!!.recognizer)
        recognizer.triggerOnReadyForSpeech(Bundle())
        // A code the app has no name for (too many requests) still ends the listening.
        recognizer.triggerOnError(SpeechRecognizer.ERROR_TOO_MANY_REQUESTS)
        assertEquals(app.getString(R.string.search__searchfield_pre_typing), fragment.binding.searchEdit.hint)
    }
}
