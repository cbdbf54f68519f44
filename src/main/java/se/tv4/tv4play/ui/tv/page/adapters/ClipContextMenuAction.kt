/*
 * Serves as the long-click and focus callback for clip tiles. Kind 0 passes the clip to
 * onClipLongClicked, and any other kind reads the argument as a focus flag.
 */
package se.tv4.tv4play.ui.tv.page.adapters

import se.tv4.tv4play.domain.model.content.clip.Clip

class ClipContextMenuAction(
    val holder: ClipsPanelAdapter.ClipViewHolder,
    val clip: Clip,
    val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(param: Any?) {
        when (kind) {
            0 -> {
                holder.onClipLongClicked.invoke(clip)
            }

            // Clip Focus Change listener
            else -> {
                // A non-Boolean argument throws here; losing focus does nothing.
                val hasFocus = param as Boolean
                if (hasFocus) {
                    holder.onViewHolderFocused.invoke(holder.bindingAdapterPosition)
                    holder.onClipFocused.invoke(clip)
                }
            }
        }
    }
}
