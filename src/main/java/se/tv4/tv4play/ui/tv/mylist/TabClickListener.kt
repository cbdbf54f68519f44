/*
 * Switches the My List grid between its program and clip tabs on click. It flips the two tab
 * views' selected states so that exactly one is marked, records the tab on the adapter, then
 * reports it to the tabs cell's listener.
 */
package se.tv4.tv4play.ui.tv.mylist

import android.view.View
import se.tv4.tv4playtab.databinding.CellTvMyListTabsBinding

class TabClickListener(
    private val binding: CellTvMyListTabsBinding,
    private val adapter: MyListGridAdapter,
    private val tabs: MyListGridAdapter.MyListTabs,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Kind 0 selects the program tab, any other kind the clip tab
        when (kind) {
            0 -> {
                binding.myListTabDrivers.isSelected = true
                binding.myListTabClips.isSelected = false
                val tab = MyListGridAdapter.Companion.MyListTab.PROGRAM
                // The adapter is updated before the listener runs, so a listener that reads
                // adapter.selectedTab already sees the new tab.
                adapter.selectedTab = tab
                tabs.onTabSelectedListener.onTabSelected(tab)
            }

            else -> {
                binding.myListTabDrivers.isSelected = false
                binding.myListTabClips.isSelected = true
                val tab = MyListGridAdapter.Companion.MyListTab.CLIP
                adapter.selectedTab = tab
                tabs.onTabSelectedListener.onTabSelected(tab)
            }
        }
    }
}
