package fi.welnevik.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * A row of tabs, one per item, labelled by title. Tapping a tab selects it (the selected tab's view
 * is in the selected state) and hands its position and item to tabSelected.
 */
open class TabsAdapter<T>(
    diffCallback: DiffUtil.ItemCallback<T>,
    private val createView: (LayoutInflater, ViewGroup) -> View,
    private val title: (T) -> CharSequence?,
    private val tabSelected: (Int, T) -> Unit
) : ListAdapter<T, TabsAdapter.TabViewHolder>(diffCallback) {

    class TabViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder =
        TabViewHolder(createView(LayoutInflater.from(parent.context), parent))

    override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
        val item = getItem(position)
        (holder.itemView as? TextView)?.text = title(item)
        holder.itemView.isSelected = position == selectedPosition
        holder.itemView.setOnClickListener {
            val clicked = holder.bindingAdapterPosition
            if (clicked == RecyclerView.NO_POSITION) return@setOnClickListener
            val previous = selectedPosition
            selectedPosition = clicked
            notifyItemChanged(previous)
            notifyItemChanged(clicked)
            tabSelected(clicked, getItem(clicked))
        }
    }
}
