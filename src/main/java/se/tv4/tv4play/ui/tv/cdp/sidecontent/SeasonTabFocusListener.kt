package se.tv4.tv4play.ui.tv.cdp.sidecontent

import androidx.recyclerview.widget.RecyclerView

// Moves the selected state to the season tab that gains focus; when focus leaves, the tab
// at the adapter's focused position stays marked as selected.
class SeasonTabFocusListener(
    val adapter: SideContentAdapter,
    val holder: RecyclerView.ViewHolder,
    val sideContentItemTab: SideContentItem.SideContentItemSeason,
    val position: Int,
) : (Boolean) -> Unit {
    override fun invoke(hasFocus: Boolean) {
        if (hasFocus) {
            // Unmark the previous tab before replacing it, so only one tab shows as selected.
            adapter.seasonHolder?.binding?.tabView?.setSelected(false)
            val currentSelectedHolder = holder as SideContentAdapter.SeasonSideContentViewHolder
            adapter.seasonHolder = currentSelectedHolder

            // onFocused fires only when the focused position changes, not on refocusing the same
            // tab.
            if (adapter.focusedPosition != currentSelectedHolder.absoluteAdapterPosition) {
                adapter.focusedPosition = currentSelectedHolder.absoluteAdapterPosition
                sideContentItemTab.onFocused.invoke()
            }
        } else {
            // Losing focus keeps the current season tab marked as selected.
            if (position == adapter.focusedPosition) {
                (holder as SideContentAdapter.SeasonSideContentViewHolder).binding.tabView.setSelected(true)
            }
        }
    }
}
