/*
 * Routes key events for a view to one of four behaviours chosen by kind. Kinds 0 and 1 flip a
 * checkbox on a list holder when d.a maps the key to D-pad left, and they never consume the key.
 * Kind 2 lets back step through the web view's history. Any other kind drives the search screen's
 * D-pad focus between its controls and the result list.
 */
package keyhandlers

import a.a.a.a.b.b.d
import a.a.a.a.b.d.a.e_2
import a.a.a.a.b.d.a.g_2
import android.view.KeyEvent
import android.view.View
import kotlinx.coroutines.rx2.FocusRequestRunnable
import se.tv4.tv4play.ui.common.widgets.web.NestedWebView
import se.tv4.tv4play.ui.tv.search.SearchFragment

class KeyHandler(
    val target: Any?,
    val kind: Int,
) : View.OnKeyListener {

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        when (kind) {
            0 -> { // e_2.b_2
                val holder = target as e_2.b_2
                val key = d.a(keyCode, event)

                // The check is on the value returned by d.a, not on the raw keyCode.
                if (key == KeyEvent.KEYCODE_DPAD_LEFT) {
                    val checkbox = holder.v
                    checkbox.isChecked = !checkbox.isChecked
                }

                // Returning false after toggling lets the same key keep propagating to other
                // handlers.
                return false
            }

            1 -> { // g_2.b_2
                val holder = target as g_2.b_2
                val key = d.a(keyCode, event)

                if (key == KeyEvent.KEYCODE_DPAD_LEFT) {
                    val checkbox = holder.v
                    checkbox.isChecked = !checkbox.isChecked
                }

                return false
            }

            2 -> { // NestedWebView
                val webView = target as NestedWebView
                // Once there is no history left, false lets back reach the screen's normal back
                // handling.
                return if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    webView.goBack()
                    true
                } else {
                    false
                }
            }

            else -> { // SearchFragment
                val fragment = target as SearchFragment
                when {
                    // A null event throws here. Key-up events fall through to the final return
                    // false, so only key-down events act.
                    event!!.action == KeyEvent.ACTION_UP -> {
                        // do nothing
                    }

                    // Keys other than down and left are not consumed.
                    keyCode != KeyEvent.KEYCODE_DPAD_DOWN -> {
                        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
                            return false
                        }

                        val binding = fragment.binding!!
                        // Posting defers the focus request until the current key dispatch has
                        // finished.
                        binding.root.post(FocusRequestRunnable(fragment, 13))
                        return true
                    }

                    else -> {
                        val searchResultList = fragment.binding!!.searchResultList
                        val itemCount = searchResultList.childCount
                        // With no results shown, down is still consumed so focus stays where it
                        // is.
                        if (itemCount == 0) {
                            return true
                        }

                        val binding = fragment.binding!!
                        val selectedTab = fragment.selectedTabIndex
                        // Whatever requestFocusAt returns decides whether DOWN is consumed.
                        return binding.searchResultList.requestFocusAt(0, selectedTab)
                    }
                }

                // Reached only for key-up events.
                return false
            }
        }
    }

    companion object {
        /** The web view's key handling (kind 2): back goes back in the page history while there is one. */
        fun disableDPadDownNavigation(webView: NestedWebView, keyCode: Int, event: KeyEvent?): Boolean =
            KeyHandler(webView, 2).onKey(webView, keyCode, event)
    }
}
