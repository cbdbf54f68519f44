/*
 * Feeds a horizontal TV profile picker with two kinds of cells: one per profile, and an add
 * button. The list is diffed through the shared callback. Each item maps to a view type, 0 for a
 * profile and 1 for the add button. onCreateViewHolder inflates the matching binding and prepares
 * its one-section ring. onBindViewHolder then fills the cell and wires click and focus listeners
 * that call the two lambdas passed in. The editMode flag is read when a profile holder is created,
 * not when it is bound.
 */
package se.tv4.tv4play.ui.tv.profile.select

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import fi.welnevik.R

import se.tv4.tv4play.domain.model.account.UserProfile
import se.tv4.tv4playtab.databinding.CellAddProfileButtonBinding
import se.tv4.tv4playtab.databinding.CellTvProfileBinding

class ProfileListAdapter(
    private val onAddProfile: () -> Unit,
    private val onProfileSelected: (ProfileItem) -> Unit,
) : ListAdapter<ProfileListAdapter.ProfileItem, RecyclerView.ViewHolder>(callback) {
    /**
     * Read only in onCreateViewHolder, which copies its current value into each new
     * ProfileViewHolder; binding uses that copy, not this field.
     */
    var editMode = false

    /**
     * Row model for the list, either one profile or the add button; getItemViewType and
     * onBindViewHolder branch on these two subtypes.
     */
    sealed class ProfileItem {
        data class ProfileOption(
            val profile: UserProfile,
        ) : ProfileItem()

        /**
         * A single instance, so every add-button item equals every other.
         */
        data object AddProfileButton : ProfileItem()
    }

    companion object {
        val callback =
            object : DiffUtil.ItemCallback<ProfileItem>() {
                // A profile row's identity is its name plus avatar URL. Two profiles sharing both
                // count as the same row, and a change in either is diffed as a removal and an
                // insertion rather than a rebind.
                override fun areItemsTheSame(
                    oldItem: ProfileItem,
                    newItem: ProfileItem,
                ): Boolean =
                    when {
                        oldItem is ProfileItem.ProfileOption && newItem is ProfileItem.ProfileOption ->
                            oldItem.profile.name == newItem.profile.name &&
                                oldItem.profile.avatarUrl == newItem.profile.avatarUrl

                        oldItem is ProfileItem.AddProfileButton && newItem is ProfileItem.AddProfileButton -> true
                        else -> false
                    }

                // Data-class equality, so a profile row is rebound whenever its wrapped
                // UserProfile differs by its own equals.
                override fun areContentsTheSame(
                    oldItem: ProfileItem,
                    newItem: ProfileItem,
                ): Boolean = oldItem == newItem
            }
    }

    /**
     * Returns 0 for profile rows and 1 for the add button; these numbers must match the branches
     * in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int =
        when (getItem(position)) {
            is ProfileItem.ProfileOption -> 0
            else -> 1
        }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
    ) {
        when (holder) {
            is ProfileViewHolder -> {
                // The cast holds because ProfileViewHolder is only created for view type 0, which
                // getItemViewType returns only for ProfileOption items.
                val item = getItem(position) as ProfileItem.ProfileOption
                with(holder.binding) {
                    // Child profiles are dimmed outside edit mode: a child profile in a holder
                    // created with editMode false gets alpha 0.5, and any other case gets 1. Both
                    // branches set alpha because a recycled view keeps the previous row's value.
                    if (item.profile.isChild && !holder.editMode) {
                        root.alpha = 0.5f
                    } else {
                        root.alpha = 1f
                    }

                    with(holder.itemView.context) {
                        // If loading the avatar URL fails, the default avatar drawable is shown;
                        // either image is cropped to a circle.
                        Glide
                            .with(this)
                            .load(item.profile.avatarUrl)
                            .error(getDrawable(R.drawable.profile_avatar_profile))
                            .circleCrop()
                            .into(profileAvatar)
                        profileName.text = item.profile.name
                        profileInitials.text = item.profile.initials
                        // Together with totalSections = 1 set at creation, one previous section
                        // draws the whole ring, whose colour the focus listener below switches.
                        profileProgressBar.previousSections = 1
                        // Listeners are replaced on every bind, so a recycled view reports the
                        // item it now shows.
                        profileImageContainer.setOnClickListener {
                            holder.onProfileSelected(item)
                        }
                        // Highlight the ring around the avatar while focused
                        profileImageContainer.setOnFocusChangeListener { v, hasFocus ->
                            holder.binding.profileProgressBar.strokePreviousColor = if (hasFocus) Color.WHITE else v.context.getColor(R.color.transparent)
                        }
                    }
                }
            }

            is ProfileAddButtonViewHolder -> {
                // Gives the button the same full ring as profile cells; its click calls
                // onAddProfile, which takes no item.
                holder.binding.profileProgressBar.previousSections = 1
                holder.binding.addProfileImageContainer.setOnClickListener {
                    holder.onAddProfile()
                }
                // Highlight the ring around the button while focused
                holder.binding.addProfileImageContainer.setOnFocusChangeListener { v, hasFocus ->
                    holder.binding.profileProgressBar.strokePreviousColor = if (hasFocus) Color.WHITE else v.context.getColor(R.color.transparent)
                }
            }

            else -> {
                // Reached only for holder classes that onCreateViewHolder never creates.
                throw IllegalArgumentException("Unknown view holder: $holder")
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder =
        when (viewType) {
            // The ring starts transparent and turns white only while focused, through the listener
            // set in onBindViewHolder.
            0 -> {
                val binding = CellTvProfileBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                val progressBar = binding.profileProgressBar
                progressBar.totalSections = 1
                progressBar.strokePreviousColor = parent.context.getColor(R.color.transparent)

                // editMode is passed by value here, so later changes to the adapter field do not
                // reach this holder.
                ProfileViewHolder(binding, onProfileSelected, editMode)
            }

            1 -> {
                val binding = CellAddProfileButtonBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                val progressBar = binding.profileProgressBar
                progressBar.totalSections = 1
                progressBar.strokePreviousColor = parent.context.getColor(R.color.transparent)

                ProfileAddButtonViewHolder(binding, onAddProfile)
            }
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }

    /**
     * Holds the binding, the selection callback and the edit flag current when it was created.
     */
    internal class ProfileViewHolder(
        val binding: CellTvProfileBinding,
        val onProfileSelected: (ProfileItem) -> Unit,
        val editMode: Boolean,
    ) : RecyclerView.ViewHolder(binding.root)

    internal class ProfileAddButtonViewHolder(
        val binding: CellAddProfileButtonBinding,
        val onAddProfile: () -> Unit,
    ) : RecyclerView.ViewHolder(binding.root)
}
