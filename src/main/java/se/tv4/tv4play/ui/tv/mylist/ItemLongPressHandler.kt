/*
 * Reacts to a long press on a My List grid cell. It casts the held view holder and item to the
 * clip or program types that kind picks, tells the holder's asset metadata, then hands the cell's
 * root view and its clip or program to the holder's long-press listener.
 */
package se.tv4.tv4play.ui.tv.mylist

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemLongPressHandler(
    private val holder: RecyclerView.ViewHolder,
    private val item: MyListGridAdapter.MyListItem,
    private val kind: Int,
) : (View) -> Unit {
    override fun invoke(view: View) {
        // Kind 0 handles a clip cell, any other kind a program cell
        when (kind) {
            0 -> {
                // If kind does not match the actual holder and item classes, these casts throw
                // ClassCastException.
                val clipHolder = holder as MyListGridAdapter.MyListClip
                val clipItem = item as MyListGridAdapter.MyListItem.ClipItem
                val listener = clipHolder.onItemLongPressListener
                val root = clipHolder.binding.bindingRoot
                val clip = clipItem.clip
                // The metadata hears of the press before the listener does. A holder with no
                // metadata skips this step and only calls the listener.
                clipHolder.assetMetaData?.onLongPress()
                listener.onClipLongPress(root, clip)
            }

            else -> {
                val programHolder = holder as MyListGridAdapter.MyListProgram
                val programItem = item as MyListGridAdapter.MyListItem.ProgramItem
                val listener = programHolder.onItemLongPressListener
                val root = programHolder.binding.bindingRoot
                val program = programItem.program
                programHolder.assetMetaData?.onLongPress()
                listener.onProgramLongPress(root, program)
            }
        }
    }
}
