/*
 * Handles clicks on the profile and account entries. Action 0 opens My List and any other code
 * opens My Account, both through showPageOnSameMenu. Each then clears the adapter's selection so
 * no menu row stays highlighted.
 */
package se.tv4.tv4play.ui.tv.menu

import android.view.View
import se.tv4.tv4play.ui.tv.navigation.TvHubViewModel

class MenuClickListener(
    private val fragment: HubMenuFragment,
    private val action: Int = 0
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                fragment.tvHubViewModel.showPageOnSameMenu(TvHubViewModel.ShowPageOption.MY_LIST)
                val adapter = fragment.menuAdapter
                // The index is taken before selectedItem is cleared, because afterwards the old
                // row could no longer be found.
                val position = adapter.items.indexOf(adapter.selectedItem)
                adapter.selectedItem = null
                adapter.notifyItemChanged(position)
            }
            else -> {
                fragment.tvHubViewModel.showPageOnSameMenu(TvHubViewModel.ShowPageOption.MY_ACCOUNT)
                val adapter = fragment.menuAdapter
                val position = adapter.items.indexOf(adapter.selectedItem)
                adapter.selectedItem = null
                adapter.notifyItemChanged(position)
            }
        }
    }
}
