/*
 * Applies values from the fragment's four LiveData sources to the menu adapter and to the profile
 * views. The constructor's action code picks the branch and the type that value is cast to, so
 * each code must be paired with the LiveData that emits that type. Action 0 replaces the list and
 * pushes the chosen selection back into the view model. That emission returns through action 1,
 * which moves the highlight.
 */
package se.tv4.tv4play.ui.tv.menu

import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import fi.welnevik.R
import se.tv4.tv4play.domain.model.account.UserProfile
import se.tv4.tv4play.domain.model.menu.MenuItem
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.common.widgets.view.show

class HubMenuObserver(
    private val fragment: HubMenuFragment,
    private val action: Int = 0
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (action) {
            0 -> {
                // An unchecked cast; the items are replaced wholesale, so the whole adapter is
                // refreshed below.
                val items = value as List<MenuItem>
                val adapter = fragment.menuAdapter
                adapter.items.clear()
                adapter.items.addAll(items)
                if (adapter.selectedItem == null) {
                    // The default is the second item, if the list has one. An existing
                    // selection is kept even if the new list lacks it.
                    adapter.selectedItem = adapter.items.getOrNull(1)
                }
                adapter.notifyDataSetChanged()

                // Example: on the first list of three items, selection becomes items[1] and
                // selectItem(items[1]) is sent. The echoed value then reaches action 1, sees the
                // same item, and stops.
                adapter.selectedItem?.let {
                    fragment.hubMenuViewModel.selectItem(it)
                }
            }
            1 -> {
                val item = value as MenuItem?
                if (item != null) {
                    val adapter = fragment.menuAdapter
                    // This equality check ends the echo from action 0 and skips redundant redraws.
                    if (adapter.selectedItem != item) {
                        val list = adapter.items
                        // The old index is read before selectedItem is overwritten. For example,
                        // moving from index 1 to index 3 redraws row 3, then row 1.
                        val oldPosition = list.indexOf(adapter.selectedItem)
                        adapter.selectedItem = item
                        adapter.notifyItemChanged(list.indexOf(item))
                        adapter.notifyItemChanged(oldPosition)
                    }
                }
            }
            2 -> {
                // A null value counts as not activated. Every row is re-bound so each one picks up
                // the new flag.
                val isActivated = value as Boolean?
                fragment.menuAdapter.also {
                    it.activated = isActivated == true
                }.notifyItemRangeChanged(0, fragment.menuAdapter.items.size)
            }
            // 3
            else -> {
                // Any code other than 0 to 2 lands here.
                val profile = value as UserProfile?
                if (profile != null) {
                    fragment.binding!!.run {
                        profileName.text = profile.name
                        profileInitials.text = profile.initials
                        val context = fragment.requireContext()
                        // Loads the avatar circle-cropped into profileAvatar, showing the
                        // placeholder drawable meanwhile.
                        Glide.with(context)
                            .load(profile.avatarUrl)
                            .placeholder(ContextCompat.getDrawable(fragment.requireContext(), R.drawable.profile_avatar_profile))
                            .circleCrop()
                            .into(profileAvatar)

                        // With a profile, the profile entry is shown and the account entry hidden;
                        // without one the roles reverse and the name shows the my-account string.
                        profileInfoContainer.show()
                        myAccountContainer.hide()
                    }
                } else {
                    fragment.binding!!.run {
                        profileInfoContainer.hide()
                        myAccountContainer.show()

                        profileName.text = fragment.getString(R.string.main_menu__my_account)
                    }
                }
            }
        }
    }
}
