/*
 * Copies the SearchView text into the fragment's view model as searchQuery and reruns applyFilter,
 * both on each change and on submit.
 */
package app.consent.banner

import androidx.appcompat.widget.SearchView

class SearchQueryListener(
    private val fragment: SearchDialogFragment
) : SearchView.OnQueryTextListener {

    override fun onQueryTextChange(newText: String): Boolean {
        val itemState = fragment
        // Clearing the field stores an empty query, so the next filter pass uses no search term.
        if (newText.isEmpty()) {
            itemState.viewModel().searchQuery = ""
            itemState.viewModel().applyFilter()
        } else {
            val searchKeyword = newText
            itemState.viewModel().searchQuery = searchKeyword
            itemState.viewModel().applyFilter()
        }
        // Returning false leaves the SearchView's default handling in place.
        return false
    }

    override fun onQueryTextSubmit(query: String): Boolean {
        fragment.viewModel().searchQuery = query
        fragment.viewModel().applyFilter()
        return false
    }

}
