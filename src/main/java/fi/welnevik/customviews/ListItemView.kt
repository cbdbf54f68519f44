package fi.welnevik.customviews

import android.view.View
import androidx.fragment.app.FragmentActivity
import fi.welnevik.R

/**
 * A list item that can play a preview of its content in place: the page starts the highlight of
 * the item most in view and pauses it when it scrolls away.
 */
interface ListItemView {
    fun pause()
    fun playPreview(activity: FragmentActivity?, trailerId: Long)
    fun loadPreview(activity: FragmentActivity?)

    /** Keeps the highlight video to play once this item is the one most in view, and loads it. */
    fun showHighlight(activity: FragmentActivity, highlightId: Long) {
        (this as View).setTag(R.id.highlight_id_tag, highlightId)
        loadPreview(activity)
    }

    fun hideHighlight() {
        (this as View).setTag(R.id.highlight_id_tag, null)
        pause()
    }

    /** Plays the kept highlight video; an item without one plays nothing. */
    fun startHighlight(activity: FragmentActivity) {
        val highlightId = (this as View).getTag(R.id.highlight_id_tag) as? Long ?: return
        playPreview(activity, highlightId)
    }
}
