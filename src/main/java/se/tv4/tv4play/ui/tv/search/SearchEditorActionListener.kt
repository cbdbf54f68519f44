/*
 * Ends typing when the soft keyboard fires its search, next or previous action. It sets
 * debounceRemainingMillis on the fragment's view model to 0L, hides the keyboard and calls
 * requestFocusAt on the result list with 0 and the selected tab index.
 */
package se.tv4.tv4play.ui.tv.search

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import se.tv4.tv4play.ui.common.util.hideKeyboard
import se.tv4.tv4playtab.databinding.FragmentTvSearchBinding

class SearchEditorActionListener(
   private val fragment: SearchFragment,
   private val binding: FragmentTvSearchBinding
) : TextView.OnEditorActionListener {
   override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
      when(actionId) {
         EditorInfo.IME_ACTION_SEARCH, EditorInfo.IME_ACTION_NEXT,
         EditorInfo.IME_ACTION_PREVIOUS -> {
            fragment.viewModel.debounceRemainingMillis = 0L
            binding.searchEdit.hideKeyboard()
            binding.searchResultList.requestFocusAt(
               0,
               fragment.selectedTabIndex
            )
         }
      }
      // Every action id is reported as handled, including those the when ignores.
      return true
   }
}
