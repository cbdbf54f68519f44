/*
 * Binds logged GraphQL calls to list cells in a RecyclerView. ListAdapter keeps the current list
 * and uses DIFF_CALLBACK to decide which rows changed when a new list is submitted.
 * onCreateViewHolder inflates a cell and hands it the three long-press callbacks. onBindViewHolder
 * fills the cell's name-and-time, query and response text views, and attaches long-press listeners
 * that pass the bound item back to the owner's callbacks.
 */
package se.tv4.tv4play.ui.mobile.engineering.graphcall

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.TimeZone
import se.tv4.tv4play.domain.util.LocaleUtils
import se.tv4.tv4playtab.databinding.CellEngineeringGraphCallBinding

class EngineeringGraphCallAdapter(
    private val onGraphCallCellLongPress: (EngineeringGraphCallLogService.Response) -> Unit,
    private val onGraphCallQueryLongPress: (EngineeringGraphCallLogService.Response) -> Unit,
    private val onGraphCallResponseLongPress: (EngineeringGraphCallLogService.Response) -> Unit
) : ListAdapter<EngineeringGraphCallLogService.Response, EngineeringGraphCallAdapter.EngineeringGraphCallViewHolder>(DIFF_CALLBACK) {

    companion object {
        /**
         * Item identity is data-class equality, so two responses match only when the name, query,
         * response text and createdAt are all equal; identical duplicate log entries are therefore
         * treated as the same item.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<EngineeringGraphCallLogService.Response>() {
            override fun areItemsTheSame(oldItem: EngineeringGraphCallLogService.Response, newItem: EngineeringGraphCallLogService.Response): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(oldItem: EngineeringGraphCallLogService.Response, newItem: EngineeringGraphCallLogService.Response): Boolean {
                return true
            }
        }
    }
    class EngineeringGraphCallViewHolder(
        internal val binding: CellEngineeringGraphCallBinding,
        private val onGraphCallCellLongPress: (EngineeringGraphCallLogService.Response) -> Unit,
        private val onGraphCallQueryLongPress: (EngineeringGraphCallLogService.Response) -> Unit,
        private val onGraphCallResponseLongPress: (EngineeringGraphCallLogService.Response) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            binding.operationName.setOnClickListener {
            }
        }
    }

    override fun onBindViewHolder(holder: EngineeringGraphCallViewHolder, position: Int) {
        val item = getItem(position)
        holder.binding.apply {
            // A new formatter is built on each bind. The pattern prints an ISO-like timestamp with
            // a numeric offset (Z), and fixing the zone to Europe/Helsinki makes the shown time
            // independent of the device's zone.
            val format: DateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", LocaleUtils.locale)
            format.timeZone = TimeZone.getTimeZone("Europe/Helsinki")
            // The name and the timestamp share one text view, separated by a line break;
            // createdAt.time converts the Calendar into the Date that the formatter needs.
            operationName.text = item.operationName + "\n" + format.format(item.createdAt.time)
            operationQuery.text = item.operationQuery
            operationResponse.text = item.response

            // Listeners are reset on every bind so that a recycled view reports the item it now
            // shows; returning true consumes the long press.
            operationQuery.setOnLongClickListener{
                onGraphCallQueryLongPress(item)
                return@setOnLongClickListener true
            }
            operationResponse.setOnLongClickListener{
                onGraphCallResponseLongPress(item)
                return@setOnLongClickListener true
            }

            holder.binding.operationName.setOnLongClickListener{
                onGraphCallCellLongPress(item)
                return@setOnLongClickListener true
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EngineeringGraphCallViewHolder {
        return EngineeringGraphCallViewHolder(
            binding = CellEngineeringGraphCallBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false
            ),
            onGraphCallCellLongPress = {
                onGraphCallCellLongPress(it)
            },
            onGraphCallQueryLongPress = {
                onGraphCallQueryLongPress(it)
            },
            onGraphCallResponseLongPress = {
                onGraphCallResponseLongPress(it)
            }
        )
    }
}
