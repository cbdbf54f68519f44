/*
 * Shows the hub menu rows in a RecyclerView and sends each row click to the listener passed in at
 * construction. Every row type uses the same cell layout. Rows read the shared items list,
 * selectedItem and activated only when they are bound, so a change to any of these shows only
 * after the affected rows are rebound.
 */
package se.tv4.tv4play.ui.tv.menu.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.domain.model.menu.MenuItem
import se.tv4.tv4playtab.databinding.CellTvHubMenuBinding

class HubMenuAdapter(onMenuItemClickedListener: OnMenuItemClickedListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnMenuItemClickedListener {
        fun onMenuItemClicked(menuItem: MenuItem)
    }

    /**
     * Holds one menu row. clickHandler is the adapter's dispatcher, so a click reaches the
     * adapter's listener with the item bound to this row.
     */
    class ContentMenuItemViewHolder(view: View, private val clickHandler: (MenuItem) -> Unit) :
        RecyclerView.ViewHolder(view) {
        private val binding = CellTvHubMenuBinding.bind(view)

        /**
         * Sets the title, icon and click target. The row is marked selected when its item equals
         * selectedItem by equals, and it takes the shared activated flag, so all bound rows show
         * the same activated state.
         */
        fun bind(menuItem: MenuItem, selectedItem: MenuItem?, activated: Boolean) {
            binding.menuLabel.text = menuItem.title
            menuItem.iconResId?.let { binding.menuImage.setImageResource(it) }
            binding.root.setOnClickListener { clickHandler(menuItem) }
            binding.root.isSelected = menuItem == selectedItem
            binding.root.isActivated = activated
        }
    }

    val items: ArrayList<MenuItem> = ArrayList()
    internal val clickListener: OnMenuItemClickedListener = onMenuItemClickedListener

    // Forwards clicks from the view holders to the listener
    private val itemClickDispatcher: (MenuItem) -> Unit = { menuItem ->
        clickListener.onMenuItemClicked(menuItem)
    }
    var selectedItem: MenuItem? = null
    var activated = false

    override fun getItemCount(): Int = items.size

    /**
     * The item type's ordinal is used as the view type, and MenuSpacingDecorator matches on it to
     * choose spacing.
     */
    override fun getItemViewType(position: Int): Int = items[position].type.ordinal

    /**
     * viewType is ignored, so each row type gets the same cell and holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.cell_tv_hub_menu, parent, false)
        return ContentMenuItemViewHolder(view, itemClickDispatcher)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder is a ContentMenuItemViewHolder, so this branch always runs.
        when (holder) {
            is ContentMenuItemViewHolder -> holder.bind(items[position], selectedItem, activated)
        }
    }
}
