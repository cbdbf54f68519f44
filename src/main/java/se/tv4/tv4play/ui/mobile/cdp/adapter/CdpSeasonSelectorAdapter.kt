/*
 * Shows a list of season titles and highlights the row at selectedIndex with its own text style.
 * The adapter builds each view holder with a click callback, and onBindViewHolder wires each row's
 * click to it. On a click the callback stores the clicked position as selectedIndex, rebinds every
 * row so the highlight moves, and then passes the season id to onSeasonSelected. The list given to
 * the constructor is submitted straight away.
 */
package se.tv4.tv4play.ui.mobile.cdp.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4playtab.databinding.CellCdpSeasonSelectorBinding

class CdpSeasonSelectorAdapter(
    panels: ArrayList<CdpSeasonSelectorAdapter.SeasonSelector>,
    var selectedIndex: Int,
    val onSeasonSelected: (String) -> Unit
) : ListAdapter<CdpSeasonSelectorAdapter.SeasonSelector, RecyclerView.ViewHolder>(diffCallback) {

    var items: List<*>? = null

    init {
        // The list is submitted here, so rows appear as soon as the adapter is attached, with no
        // separate submitList call.
        submitList(panels)
    }

    private companion object {
        val diffCallback = object : DiffUtil.ItemCallback<SeasonSelector>() {
            override fun areContentsTheSame(oldItem: SeasonSelector, newItem: SeasonSelector) = oldItem == newItem
            // Any two SeasonSelectorItem values count as the same item, so DiffUtil tells rows
            // apart only by data-class equality of id and title.
            override fun areItemsTheSame(oldItem: SeasonSelector, newItem: SeasonSelector) =
                oldItem is SeasonSelector.SeasonSelectorItem && newItem is SeasonSelector.SeasonSelectorItem
        }
    }

    sealed class SeasonSelector {
        data class SeasonSelectorItem(
            val id: String,
            val title: String
        ) : SeasonSelector()
    }

    enum class SeasonSelectorType(val id: Int) {
        SEASON_SELECTOR(0),
        SEASON_UPSELL_SELECTOR(1)
    }

    /**
     * Because SeasonSelector is sealed, this when covers every subtype without an else branch.
     * Each item maps to SEASON_SELECTOR (0).
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is SeasonSelector.SeasonSelectorItem -> SeasonSelectorType.SEASON_SELECTOR.id
    }

    class CdpSeasonSelectorViewHolder(
        val binding: CellCdpSeasonSelectorBinding,
        val onSeasonSelected: (String, Int) -> Unit
    ) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            SeasonSelectorType.SEASON_SELECTOR.id -> {
                val binding = CellCdpSeasonSelectorBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                CdpSeasonSelectorViewHolder(binding) { id, position ->
                    selectedIndex = position
                    // A full rebind is needed because two rows change together: the one losing the
                    // selected style and the one gaining it.
                    notifyDataSetChanged()
                    onSeasonSelected(id)
                }
            }
            else -> error("Unknown item type: $viewType")
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is CdpSeasonSelectorViewHolder -> {
                val seasonItem = getItem(position) as SeasonSelector.SeasonSelectorItem
                // A row is selected only when its adapter position matches selectedIndex. With
                // selectedIndex 2, only the third row gets the selected style.
                val selected = selectedIndex == position
                holder.binding.apply {
                    title.text = seasonItem.title
                    if (selected) {
                        title.setTextAppearance(holder.itemView.context, R.style.CdpSeasonSelectorText_Selected)
                    } else {
                        title.setTextAppearance(holder.itemView.context, R.style.CdpSeasonSelectorText)
                    }
                    root.setOnClickListener {
                        // The position is read when the click happens, not captured at bind time,
                        // so it stays correct after the list shifts.
                        holder.onSeasonSelected(seasonItem.id, holder.bindingAdapterPosition)
                    }
                }
            }
        }
    }
}
