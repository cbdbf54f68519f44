/*
 * Adds vertical space around menu rows according to their view type, which it reads from the
 * attached adapter. The spacing sizes come from dimension resources, read once at construction.
 */
package se.tv4.tv4play.ui.tv.menu.adapter

import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fi.welnevik.R
import se.tv4.tv4play.domain.model.menu.MenuItemType

class MenuSpacingDecorator(resources: Resources) : RecyclerView.ItemDecoration() {
    private val spacingSmall = resources.getDimensionPixelOffset(R.dimen.spacing_4)
    private val spacingLarge = resources.getDimensionPixelOffset(R.dimen.spacing_16)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Needs an adapter set on the list whose view types are MenuItemType ordinals, as
        // HubMenuAdapter returns.
        val viewType = parent.adapter!!.getItemViewType(position)

        when (viewType) {
            // Small space goes above and below, so two adjacent browsable rows end up two small
            // spacings apart.
            MenuItemType.BROWSABLE.ordinal -> {
                outRect.top = spacingSmall
                outRect.bottom = spacingSmall
            }
            MenuItemType.PAGE.ordinal -> {
                // A page row gets large space above it unless it sits at position 0, so the list
                // starts with no gap. Other types set nothing here.
                if (position != 0) {
                    outRect.top = spacingLarge
                } else {
                    outRect.top = 0
                }
            }
        }
    }
}
