package se.tv4.tv4play.ui.tv.contextmenu

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import fi.welnevik.R
import se.tv4.tv4play.ui.mobile.contextmenu.ContextMenuToggleListener
import se.tv4.tv4playtab.databinding.ContextMenuTvOptionItemBinding

class ContextMenuOptionsInflater(
    val inflater: LayoutInflater,
    val container: LinearLayout,
) {
    var lastAddedView: View? = null
    var focusedView: View? = null

    /**
     * The view is inflated unattached and then inserted at position, so callers control
     * the order. A position of -1 appends, and one above the child count makes addView throw.
     */
    fun addOptionView(
        text: String?,
        @DrawableRes icon: Int,
        position: Int,
        action: () -> Unit,
    ): View {
        val binding = ContextMenuTvOptionItemBinding.inflate(inflater, container, false).apply {
            contentDescription = text
            iconResId = icon
            root.setOnClickListener { action() }
            // The icon tint is forced to white whatever the layout sets.
            ImageViewCompat.setImageTintList(this.icon, ColorStateList.valueOf(ContextCompat.getColor(this.icon.context, R.color.white)))
        }
        container.addView(binding.root, position)
        return binding.root
    }

    /**
     * Both the label and the icon follow isInMyList, and the toggle listener receives the same
     * position as the view.
     */
    fun addMyListOption(isInMyList: Boolean, position: Int, action: (Boolean) -> Unit): View = addOptionView(
        container.context?.getString(if (isInMyList) R.string.my_list__remove_from_my_list else R.string.my_list__add_to_list),
        if (isInMyList) R.drawable.ic_menu_check else R.drawable.ic_menu_add, position,
        ContextMenuToggleListener(action, isInMyList, this, position, 1))
}
