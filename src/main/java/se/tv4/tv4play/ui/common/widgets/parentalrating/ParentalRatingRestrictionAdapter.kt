/*
 * Renders a list of RestrictionType values, one row per value, with each row's icon taken from the
 * enum constant's drawable. The owner sets iconSize before rows are created so that each new
 * holder gets a square size. Submitted lists are diffed with the companion callback, which matches
 * items by enum ordinal.
 */
package se.tv4.tv4play.ui.common.widgets.parentalrating

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import fi.welnevik.R

import se.tv4.tv4playtab.databinding.ParentalRatingRestrictionItemBinding

class ParentalRatingRestrictionAdapter(callback: DiffUtil.ItemCallback<ParentalRatingView.RestrictionType>) :
    ListAdapter<ParentalRatingView.RestrictionType, ParentalRatingRestrictionAdapter.ParentalRestrictionViewHolder>(
        callback
    ) {

    companion object {
        /**
         * Enum constants are singletons whose icon never changes, so a matching ordinal means the
         * same row and the contents are always reported equal. A reordered list only moves rows
         * and does not rebind them.
         */
        val callback = object : DiffUtil.ItemCallback<ParentalRatingView.RestrictionType>() {
            override fun areItemsTheSame(
                oldItem: ParentalRatingView.RestrictionType,
                newItem: ParentalRatingView.RestrictionType
            ): Boolean = newItem.ordinal == oldItem.ordinal

            override fun areContentsTheSame(
                oldItem: ParentalRatingView.RestrictionType,
                newItem: ParentalRatingView.RestrictionType
            ): Boolean = true
        }
    }

    /**
     * Read only when holders are created, so a value set later affects just the rows inflated
     * afterwards. Null keeps the layout's own size.
     */
    internal var iconSize: Int? = null

    override fun onBindViewHolder(holder: ParentalRestrictionViewHolder, position: Int) {
        getItem(position).also { holder.binding.b.setImageResource(it.icon) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParentalRestrictionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.parental_rating_restriction_item,
            parent,
            false
        )
        return ParentalRestrictionViewHolder(ParentalRatingRestrictionItemBinding.bind(view)).apply {
            iconSize?.also { size ->
                binding.b.layoutParams.also { params ->
                    params.height = size
                    params.width = size
                }
            }
        }
    }

    /** View holder for rating restriction reasons. */
    class ParentalRestrictionViewHolder(val binding: ParentalRatingRestrictionItemBinding) :
        RecyclerView.ViewHolder(binding.a)
}
