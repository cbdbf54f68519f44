/*
 * Hosts SearchFragment in the app's host activity after startup, registration and sign-in, types
 * into its search field and waits on the texts in its view tree. The tap test climbs from the
 * hit's text to the first ancestor that handles clicks, clicks it, waits for a started activity
 * and then lets pending work settle before clearing the field, so the history entry has been
 * written when the history is checked. The last test builds the adapter and the grid's span lookup
 * directly, without loading any search.
 */
package se.tv4.tv4play.ui.mobile.search

import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.tv4.tv4play.ui.mobile.PhoneScreens
import se.tv4.tv4play.ui.mobile.PhoneScreens.findText
import se.tv4.tv4play.ui.mobile.PhoneScreens.idleUntil
import se.tv4.tv4play.ui.mobile.PhoneScreens.texts
import se.tv4.tv4play.ui.mobile.StandInServersTest
import se.tv4.tv4play.ui.mobile.cdp.CdpActivity
import se.tv4.tv4play.ui.mobile.cdp.adapter.CdpClickHandler
import se.tv4.tv4play.ui.mobile.search.common.SearchItem
import se.tv4.tv4play.ui.mobile.search.common.newSearchGridItemSpanSizeLookup
import se.tv4.tv4play.ui.mobile.search.simple.SearchSimpleItemsAdapter

/**
 * The phone search screen under the app's own graph and the gateway stand-in: typed terms show their hits, a
 * tapped hit opens its program and is kept in the signed-in user's search history, and a term nothing matches
 * shows the no-results page.
 */
@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest : StandInServersTest() {
    private fun openSearch(user: String): SearchFragment {
        PhoneScreens.startup()
        PhoneScreens.register(user)
        PhoneScreens.signIn(user)
        val activity = PhoneScreens.host()
        val fragment = SearchFragment()
        // commitNow attaches the fragment synchronously, so requireView works as soon as this
        // returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    private fun SearchFragment.type(text: String) {
        // setText goes through the field's text change listeners, the same path typed characters
        // take.
        requireView().findViewById<EditText>(R.id.search_input).setText(text)
    }

    @Test
    fun hitsShowAndATappedHitIsKeptInHistory() {
        val fragment = openSearch("searcher@example.com")
        fragment.type("Harbour")
        idleUntil("the hits") { findText(fragment.requireView(), "The Quiet Harbour") != null }

        val hit = findText(fragment.requireView(), "The Quiet Harbour")!!
        var clickable: android.view.View? = hit
        // Climbs the parents from the text view to the first view with a click listener; if none
        // has one it ends at null and the next line throws.
        while (clickable != null && !clickable.hasOnClickListeners()) clickable = clickable.parent as? android.view.View
        clickable!!.performClick()
        val app = fragment.requireActivity().application
        // peek leaves the intent in place so the next line can still take it and check its target.
        idleUntil("the program page") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(CdpActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // The tap adds the program to the history after opening its page; the field is cleared once that is done.
        PhoneScreens.settle(2_000)

        // An empty field switches the screen from hits back to the search history.
        fragment.type("")
        idleUntil("the search history", onTimeout = { "screen shows ${texts(fragment.requireView())}" }) {
            texts(fragment.requireView()).let { it.contains("Recent searches") && it.contains("The Quiet Harbour") }
        }
    }

    @Test
    fun aTermWithoutHitsShowsNoResults() {
        val fragment = openSearch("empty@example.com")
        fragment.type("zzqx")
        idleUntil("the no-results page") { findText(fragment.requireView(), "No results") != null }
        // Beyond the text, the result container must hold the empty-result fragment itself.
        assertTrue(fragment.childFragmentManager.findFragmentById(R.id.search_result_container) is se.tv4.tv4play.ui.mobile.search.empty.SearchEmptyResultFragment)
    }

    @Test
    fun aSectionHeaderSpansTheWholeGridRow() {
        val recyclerView = RecyclerView(PhoneScreens.host())
        recyclerView.adapter = SearchSimpleItemsAdapter(CdpClickHandler(Any(), 5), null).apply {
            submitList(listOf(SearchItem.SearchSectionHeader("Programs"), SearchItem.SearchHistorySectionHeader("Recent searches")))
        }
        // With 4 spans per row, each header position must report all 4 spans, a full row.
        val lookup = newSearchGridItemSpanSizeLookup(4, recyclerView)
        assertEquals(listOf(4, 4), listOf(lookup.getSpanSize(0), lookup.getSpanSize(1)))
    }
}
