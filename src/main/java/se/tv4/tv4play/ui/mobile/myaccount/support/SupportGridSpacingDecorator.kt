/*
 * Puts a top offset of spacing_32 above each button or about row except the one at adapter
 * position 0, and leaves titles unspaced. A view without an adapter position yields -1 and gets no
 * offset.
 */
package se.tv4.tv4play.ui.mobile.myaccount.support

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R

internal class SupportGridSpacingDecorator : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val isAboutItem = parent.adapter?.getItemViewType(position) == SupportAdapter.ABOUT_VIEW_TYPE
        val isButtonItem = parent.adapter?.getItemViewType(position) == SupportAdapter.BUTTON_VIEW_TYPE

        if (position > 0 && (isAboutItem || isButtonItem)) {
            outRect.top = view.context.resources.getDimensionPixelOffset(R.dimen.spacing_32)
        }
    }
}
