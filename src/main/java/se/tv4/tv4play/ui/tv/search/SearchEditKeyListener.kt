/*
 * Decides, as the search field's key listener, whether a D-pad press is consumed, opens the
 * keyboard, moves focus to tabletMenuList, or calls requestFocusAt on the result list with 0 and
 * the fragment's selectedTabIndex. The binding and fragment are read on each key event, while mode
 * is fixed at construction.
 */
package se.tv4.tv4play.ui.tv.search

import android.view.KeyEvent
import android.view.View
import se.tv4.tv4play.ui.common.util.isKeyboardVisible
import se.tv4.tv4play.ui.common.util.showKeyboard
import se.tv4.tv4playtab.databinding.FragmentTvSearchBinding

/**
 * Mode 0 handles D-pad keys on the search field, any other mode only moves focus down
 * into the result list.
 */
class SearchEditKeyListener(
   private val binding: FragmentTvSearchBinding,
   private val fragment: SearchFragment,
   private val mode: Int
) : View.OnKeyListener {
   /**
    * Returning true marks the event as consumed by this listener, and false lets the view's
    * default key handling run. In the down-key branches the Boolean returned by requestFocusAt
    * becomes the result.
    */
   override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
      return with(binding) {
         if(mode == 0) {
            when {
               // While the keyboard is visible every key goes to default handling, and this check
               // runs before the event is read.
               searchEdit.isKeyboardVisible() -> {
                  false
               }
               // From here on, every key-up is consumed, so the branches below act only on events
               // whose action is not ACTION_UP.
               event!!.action == KeyEvent.ACTION_UP -> {
                  true
               }
               keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_CENTER -> {
                  searchEdit.showKeyboard()
                  true
               }
               keyCode == KeyEvent.KEYCODE_DPAD_DOWN -> {
                  // With no result rows to move to, down opens the keyboard instead.
                  if(searchResultList.childCount == 0) {
                     searchEdit.showKeyboard()
                     true
                  } else {
                     searchResultList.requestFocusAt(
                        0,
                        fragment.selectedTabIndex
                     )
                  }
               }
               keyCode == KeyEvent.KEYCODE_DPAD_LEFT -> {
                  tabletMenuList.requestFocus()
                  true
               }
               else -> {
                  false
               }
            }
         } else {
            // Only a non-up DPAD_DOWN is handled here. If the result list has no children the key
            // is still consumed, so default focus movement does not run.
            if(event!!.action != KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
               if(searchResultList.childCount == 0) {
                  true
               } else {
                  searchResultList.requestFocusAt(
                     0,
                     fragment.selectedTabIndex
                  )
               }
            } else {
               false
            }
         }
      }
   }
}
