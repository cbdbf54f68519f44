package se.tv4.tv4play.ui.mobile.contextmenu

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import fi.welnevik.R
import se.tv4.tv4playtab.databinding.ContextMenuOptionItemBinding

class ContextMenuOptionsInflater(val layoutInflater: LayoutInflater, val container: LinearLayout) {
	var myListOptionView: View? = null
	var optionView: View? = null

	/**
	 * The view is inserted at slot so a replaced option keeps its slot. The icon is always
	 * tinted white_alpha_50 regardless of the drawable.
	 */
	fun addOptionView(string: String?, iconRes: Int, slot: Int, onClick: () -> Unit): View {
		val binding = ContextMenuOptionItemBinding.inflate(layoutInflater, container, false).apply {
			this.contentDescription = string
			this.iconResId = iconRes
			root.setOnClickListener { onClick() }
			ImageViewCompat.setImageTintList(
				icon,
				ColorStateList.valueOf(ContextCompat.getColor(icon.context, R.color.white_alpha_50))
			)
		}
		container.addView(binding.root, slot)
		return binding.root
	}

	/**
	 * Tapping removes this view and adds one with the opposite state at the same index. Order
	 * must still equal the view's index in container when tapped.
	 */
	fun addToggleOption(inList: Boolean, order: Int, onClick: (Boolean) -> Unit): View {
		return addOptionView(
			string = container.context?.getString(
				if (inList) R.string.my_list__remove_from_my_list else R.string.my_list__add_to_list
			),
			iconRes = if (inList) R.drawable.ic_menu_check else R.drawable.ic_menu_add,
			slot = order,
			onClick = ContextMenuToggleListener(onClick, inList, this, order, 0)
		)
	}
}
