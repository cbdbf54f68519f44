package se.tv4.tv4play.ui.tv.contextmenu

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import fi.welnevik.R
import se.tv4.tv4play.ui.mobile.contextmenu.ContextMenuToggleListener
import se.tv4.tv4playtab.databinding.ContextMenuTvOptionItemBinding

class ContextMenuOptionsInflater(
    val inflater: LayoutInflater,
    containerView: LinearLayout,
) {
    val container: ViewGroup = containerView
    var lastAddedView: View? = null
    var focusedView: View? = null

    /**
     * The view is inflated unattached and then inserted at visibilityPosition, so callers control
     * the order. A position of -1 appends, and one above the child count makes addView throw.
     */
    fun addOptionView(
        description: String?,
        @DrawableRes iconResId: Int,
        visibilityPosition: Int,
        onClick: () -> Any?,
    ): View {
        val binding = ContextMenuTvOptionItemBinding.inflate(inflater, container, false).apply {
            contentDescription = description
            iconRes = iconResId
            root.setOnClickListener { onClick() }
            // The icon tint is forced to white whatever the layout sets.
            ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(ContextCompat.getColor(icon.context, R.color.white)))
        }
        container.addView(binding.root, visibilityPosition)
        return binding.root
    }

    /**
     * Both the label and the icon follow isMarked, and the toggle listener receives the same
     * position as the view.
     */
    fun addMyListOption(isMarked: Boolean, visibilityPosition: Int, onClick: (Any?) -> Unit) = addOptionView(
        container.context?.getString(if (isMarked) R.string.my_list__remove_from_my_list else R.string.my_list__add_to_list),
        if (isMarked) R.drawable.ic_menu_check else R.drawable.ic_menu_add, visibilityPosition,
        ContextMenuToggleListener(onClick, isMarked, this, visibilityPosition, 1))
}
