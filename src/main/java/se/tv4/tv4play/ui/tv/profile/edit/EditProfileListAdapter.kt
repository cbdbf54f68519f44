/*
 * Shows user profiles in a RecyclerView list for profile editing: each cell has a circle-cropped
 * avatar and a name, and a click is passed to the constructor callback. ListAdapter compares
 * submitted lists using the companion callback. onCreateViewHolder sets up the progress-bar ring
 * once per inflated cell. onBindViewHolder then fills the cell and attaches click and focus
 * listeners for the profile at that position.
 */
package se.tv4.tv4play.ui.tv.profile.edit

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import fi.welnevik.R
import se.tv4.tv4play.domain.model.account.UserProfile
import se.tv4.tv4playtab.databinding.CellEditProfileBinding

class EditProfileListAdapter(
    private val onProfileSelected: (UserProfile) -> Unit
) :
    ListAdapter<UserProfile, EditProfileListAdapter.ProfileViewHolder>(callback) {

    companion object {
        val callback = object : DiffUtil.ItemCallback<UserProfile>() {
            // Identity is name plus avatar URL, so changing either one is treated as a removal and
            // an insertion rather than an in-place update.
            override fun areItemsTheSame(oldItem: UserProfile, newItem: UserProfile) =
                oldItem.name == newItem.name && oldItem.avatarUrl == newItem.avatarUrl

            // Uses UserProfile equality and is only consulted after areItemsTheSame returned true.
            override fun areContentsTheSame(oldItem: UserProfile, newItem: UserProfile) =
                oldItem == newItem
        }
    }

    class ProfileViewHolder(
        val binding: CellEditProfileBinding,
        val onProfileSelected: (UserProfile) -> Unit
    ) : RecyclerView.ViewHolder(binding.root)

    override fun onBindViewHolder(holder: ProfileViewHolder, position: Int) {
        val profile = getItem(position)
        holder.itemView.apply {
            Glide.with(context)
                .load(profile.avatarUrl)
                .placeholder(context.getDrawable(R.drawable.profile_avatar_profile))
                .circleCrop()
                .into(holder.binding.profileAvatar)

            holder.binding.profileName.text = profile.name
            // Set on every bind, while totalSections and the previous-stroke colour are fixed once
            // in onCreateViewHolder.
            holder.binding.profileProgressBar.previousSections = 1

            // Listeners are replaced on each bind so a recycled cell reports the profile it now
            // shows, not one bound earlier.
            holder.binding.profileImageContainer.setOnClickListener {
                holder.onProfileSelected(profile)
            }
            holder.binding.profileImageContainer.setOnFocusChangeListener { _, hasFocus ->
                // Highlight the ring around the avatar while the cell is focused
                holder.binding.profileProgressBar.isActivated = hasFocus
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ProfileViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = CellEditProfileBinding.inflate(inflater, parent, false).apply {
            // Configured once per inflated cell because these values do not depend on which
            // profile is bound.
            profileProgressBar.totalSections = 1
            profileProgressBar.strokePreviousColor = parent.context.getColor(R.color.transparent)
        }
        return ProfileViewHolder(binding, onProfileSelected)
    }
}
