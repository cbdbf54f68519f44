/*
 * Passes callbacks to the view model U0(): a() empties e and calls k(), b() calls k() for every
 * tag, and c() stores a filter selection.
 */
package app.ui.listeners

import androidx.appcompat.widget.SearchView
import a.a.a.a.a.c.u
import a.a.a.a.b.a.k_2
import app.consent.banner.n

class VendorFilterCallback(
      val vendorsFragment: n,
      val tag: Int) :
    a.a.a.a.b.h.u.b_2, a.a.a.a.b.h.c_2.a_2, a.a.a.a.b.h.g_2.a_2, SearchView.OnCloseListener {
    override fun a() {
        // Clears the search query and reapplies the filter
        val viewModel = vendorsFragment.U0()
        viewModel.e = ""
        viewModel.k()
    }

    override fun b() {
        when (tag) {
            0 -> vendorsFragment.U0().k()
            else -> vendorsFragment.U0().k()
        }

    }

    override fun c(selectedItems: HashMap<String, String>) {
        // The selection goes into k when i() is true, otherwise into l; after k() runs, V0
        // receives whether the map had entries, so an empty map passes false.
        val viewModel = vendorsFragment.U0()
        (if (viewModel.i()) viewModel.k else viewModel.l).n(selectedItems)

        viewModel.k()
        vendorsFragment.V0(
            selectedItems.isNotEmpty(),
            u.c(vendorsFragment.U0().h) as k_2
        )
    }
}
