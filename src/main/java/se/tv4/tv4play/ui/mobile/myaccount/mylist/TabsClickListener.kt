/*
 * Handles taps on the program and clip tab buttons: viewType 0 is the program button, and any
 * other value is the clip button. A tap acts only when the other tab is selected, so tapping the
 * active tab does nothing. A switch animates the tab cell's bounds, sets the adapter's selectedTab
 * and flips the checked state of both buttons, then notifies the tab listener.
 */
package se.tv4.tv4play.ui.mobile.myaccount.mylist

import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.transition.TransitionSet
import android.view.View
import se.tv4.tv4play.ui.mobile.myaccount.mylist.MyListAdapter.Companion.MyListTab
import se.tv4.tv4playtab.databinding.CellMyListTabsBinding

class TabsClickListener(
    val adapter: MyListAdapter,
    val viewHolder: MyListAdapter.TabsViewHolder,
    val binding: CellMyListTabsBinding,
    val viewType: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (viewType) {
            // Program button: switches away from the clip tab
            0 -> {
                // This guard pairs the toggle() calls with a real switch; a repeat tap would
                // otherwise flip the buttons out of step with selectedTab.
                if (adapter.selectedTab == MyListTab.CLIP) {
                    val newTab = MyListTab.PROGRAM
                    // This must be called before the changes below so that the resulting layout
                    // change animates with ChangeBounds over the platform's short animation time.
                    TransitionManager.beginDelayedTransition(
                        viewHolder.binding.root,
                        TransitionSet().addTransition(
                            ChangeBounds().setDuration(
                                adapter.context.resources.getInteger(android.R.integer.config_shortAnimTime)
                                    .toLong()
                            )
                        )
                    )
                    // selectedTab is set before notifying, so code reached from onTabSelected
                    // reads the new tab from the adapter, as the state observer's tab check does.
                    adapter.selectedTab = newTab
                    with(viewHolder) {
                        // Toggling both buttons swaps which one is checked, provided exactly one
                        // was checked beforehand.
                        binding.buttonProgram.toggle()
                        binding.buttonClip.toggle()
                    }
                    viewHolder.onTabSelectedListener.onTabSelected(newTab)
                }
            }
            // Clip button: switches away from the program tab
            else -> {
                if (adapter.selectedTab == MyListTab.PROGRAM) {
                    val newTab = MyListTab.CLIP
                    TransitionManager.beginDelayedTransition(
                        viewHolder.binding.root,
                        TransitionSet().addTransition(
                            ChangeBounds().setDuration(
                                adapter.context.resources.getInteger(android.R.integer.config_shortAnimTime)
                                    .toLong()
                            )
                        )
                    )
                    adapter.selectedTab = newTab
                    with(viewHolder) {
                        binding.buttonProgram.toggle()
                        binding.buttonClip.toggle()
                    }
                    viewHolder.onTabSelectedListener.onTabSelected(newTab)
                }
            }
        }
    }
}
