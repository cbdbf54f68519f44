/*
 * Reports a my-list toggle tap with the state before the tap. It then replaces the view at
 * position with one of the opposite state, so position must still equal that view's index in the
 * container.
 */
package se.tv4.tv4play.ui.mobile.contextmenu

import se.tv4.tv4play.ui.tv.contextmenu.ContextMenuOptionsInflater as TvContextMenuOptionsInflater

class ContextMenuToggleListener(
	private val onClick: (Boolean) -> Unit,
	private val selected: Boolean,
	private val inflater: Any,
	private val position: Int,
	private val actionType: Int
) : () -> Unit {

	override fun invoke() {
		// The mobile addToggleOption passes 0, and any other value expects the TV inflater.
		when (actionType) {
			0 -> {
				val mobileInflater = inflater as ContextMenuOptionsInflater
				onClick(selected)
				mobileInflater.container.removeViewAt(position)
				mobileInflater.addToggleOption(!selected, position, onClick)
			}

			else -> {
				val tvInflater = inflater as TvContextMenuOptionsInflater
				onClick(selected)
				tvInflater.container.removeViewAt(position)
				tvInflater.addMyListOption(!selected, position, onClick)
			}
		}
	}
}
