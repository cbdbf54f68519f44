/*
 * Shows a list of avatar image URLs and keeps one selected position, which starts at the first
 * item. The click callback given to each view holder moves the selection, redraws both the old and
 * the new row, and passes the clicked URL to onProfileAvatarSelected. Binding loads the image with
 * Glide and colours the ring. On the selected row it also shows profileInitials. Each bind
 * attaches a ProfileAvatarFocusListener that captures whether the row is selected at that moment.
 */
package se.tv4.tv4play.ui.tv.profile.common

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import fi.welnevik.R
import se.tv4.tv4play.ui.common.widgets.textview.setTextOrHide
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4playtab.databinding.CellProfileAvatarBinding

class ProfileAvatarListAdapter(
    private val onProfileAvatarSelected: (String) -> Unit,
) : ListAdapter<String, ProfileAvatarListAdapter.ProfileAvatarViewHolder>(callback) {

    /**
     * Public and writable; setting it from outside triggers no redraw, so callers must refresh the
     * rows themselves.
     */
    var selectedPosition: Int = 0

    var profileInitials: String = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileAvatarViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.cell_profile_avatar, parent, false)

        val binding = CellProfileAvatarBinding.bind(view)

        // The ring has a single section. Its "previous" stroke is used as the highlight that
        // onBindViewHolder and the focus listener recolour.
        binding.profileProgressBar.totalSections = 1
        binding.profileProgressBar.strokePreviousColor = parent.context.getColor(
                R.color.transparent
            )

        // Example: with row 0 selected, tapping row 2 sets selectedPosition to 2, redraws rows 2
        // and 0, then reports row 2's URL. The range check skips positions such as -1, which
        // bindingAdapterPosition can return while layout is pending. Even then, the previous row
        // is still redrawn and the URL is still reported.
        return ProfileAvatarViewHolder(binding) { position, avatarUrl ->
            val previousPosition = selectedPosition
            if (position >= 0 &&
                position < itemCount
            ) {
                selectedPosition = position
                notifyItemChanged(position)
            }

            // Tapping the row that is already selected notifies that row twice.
            notifyItemChanged(previousPosition)
            onProfileAvatarSelected.invoke(avatarUrl)
        }
    }

    override fun onBindViewHolder(holder: ProfileAvatarViewHolder, position: Int) {
        val initials: String = profileInitials
        val avatar: String = getItem(position)
        val isSelected: Boolean = position == selectedPosition
        val view = holder.itemView

        val background: Int = view.context.getColor(R.color.transparent)
        val selectedDrawable: Drawable? = view.context.getDrawable(R.drawable.profile_avatar_profile)

        // The profile_avatar_profile drawable shows until the URL loads, and also whenever loading
        // does not finish.
        Glide.with(view.context)
            .load(avatar)
            .placeholder(selectedDrawable)
            .clone()
            .into(holder.binding.profileAvatar)

        // Each bind resets the ring to one previous section; the focus listener sets it to 0 while
        // the selected row holds focus.
        holder.binding.profileProgressBar.previousSections = 1
        holder.binding.profileImageContainer.setOnClickListener {
            holder.onProfileAvatarSelected(
                holder.bindingAdapterPosition,
                avatar
            )
        }
        // The listener is replaced on every bind. The rebinds triggered by notifyItemChanged
        // therefore keep its captured selection state up to date.
        holder.binding.profileImageContainer.setOnFocusChangeListener(
            ProfileAvatarFocusListener(holder.binding, holder, isSelected)
        )
        with(holder.binding.profileInitials) {
            if (isSelected) {
                holder.binding.profileProgressBar.strokePreviousColor = view.context.getColor(
                        R.color.white_alpha_50
                    )
                setTextOrHide(initials)
            } else {
                holder.binding.profileProgressBar.strokePreviousColor = view.context.getColor(
                        R.color.transparent
                    )
                hide()
            }
        }
    }

    class ProfileAvatarViewHolder(
        val binding: CellProfileAvatarBinding,
        val onProfileAvatarSelected: (position: Int, String) -> Unit,
    ) : RecyclerView.ViewHolder(
        binding.root
    )

    companion object {
        /**
         * Items match by URL string, and their contents always count as equal. A diff never
         * rebinds a row whose URL stays in the list, so selection changes depend on the explicit
         * notifyItemChanged calls.
         */
        private val callback = object : DiffUtil.ItemCallback<String>() {
            override fun areItemsTheSame(oldItem: String, newItem: String): Boolean {
                return oldItem == newItem
            }

            override fun areContentsTheSame(oldItem: String, newItem: String): Boolean {
                return true
            }
        }
    }
}
