/*
 * Listens for one layout pass, removes itself, and then restores focus. It focuses the card at the
 * view model's stored requestId position if that card has been laid out, and otherwise the whole
 * grid.
 */
package se.tv4.tv4play.ui.tv.categories

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CategoryGridLayoutListener(
    private val fragment: CategoryGridFragment,
    private val recyclerView: RecyclerView
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Removing the listener first makes it one-shot, so later layouts do not pull focus back.
        view.removeOnLayoutChangeListener(this)
        // If requestId is null, or no view holder exists yet for that position, card is null and
        // focus falls back to the grid.
        val card = fragment.discoverViewModel.requestId?.let {
            recyclerView.findViewHolderForAdapterPosition(it)?.itemView
        }
        if (card != null) {
            card.requestFocus()
        } else {
            recyclerView.requestFocus()
        }
    }
}
