/*
 * One-shot layout listener: on the first layout change after being added, it removes itself and
 * focuses the fragment's stored section and item in the result list.
 */
package se.tv4.tv4play.ui.tv.search

import android.view.View

import se.tv4.tv4playtab.databinding.FragmentTvSearchBinding

internal class SearchResultsLayoutListener(
    private val searchFragment: SearchFragment,
    private val binding: FragmentTvSearchBinding
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(view: View, l: Int, t: Int, r: Int, b: Int, oldL: Int, oldT: Int, oldR: Int, oldB: Int) {
        view.removeOnLayoutChangeListener(this)
        binding.searchResultList.requestFocusAt(searchFragment.focusedSectionIndex, searchFragment.focusedItemIndex)
    }
}
