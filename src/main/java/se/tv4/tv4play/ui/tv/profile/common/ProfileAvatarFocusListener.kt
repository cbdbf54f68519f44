/*
 * Reacts to focus changes on a profile avatar cell, but only for the cell that was selected when
 * this listener was created. When that cell gains focus, the progress ring's previous-section
 * stroke turns primary_color and previousSections becomes 0. When it loses focus, the stroke turns
 * transparent and previousSections returns to 1.
 */
package se.tv4.tv4play.ui.tv.profile.common

import android.view.View
import fi.welnevik.R
import se.tv4.tv4playtab.databinding.CellProfileAvatarBinding

class ProfileAvatarFocusListener(
    private val binding: CellProfileAvatarBinding,
    private val holder: ProfileAvatarListAdapter.ProfileAvatarViewHolder,
    private val selected: Boolean,
) : View.OnFocusChangeListener {

    override fun onFocusChange(
        view: View,
        hasFocus: Boolean,
    ) {

        // The update is posted to the root view's message queue, so it runs after the current
        // focus callback returns rather than inside it.
        binding.root.post {
            if (selected) {
                holder.binding.profileProgressBar.strokePreviousColor = holder.itemView.context.getColor(
                    if (hasFocus) {
                        R.color.primary_color
                    } else {
                        R.color.transparent
                    }
                )
                holder.binding.profileProgressBar.previousSections = if (hasFocus) {
                    0
                } else {
                    1
                }
            }
        }
    }
}
