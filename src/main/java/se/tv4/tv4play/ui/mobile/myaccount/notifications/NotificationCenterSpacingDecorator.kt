package se.tv4.tv4play.ui.mobile.myaccount.notifications

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R

/** Puts a gap between the messages of the notification center; the first one starts flush. */
internal class NotificationCenterSpacingDecorator : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = view.context.resources.getDimensionPixelOffset(R.dimen.spacing_16)
        }
    }
}
