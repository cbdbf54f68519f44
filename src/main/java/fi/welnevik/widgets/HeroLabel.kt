package fi.welnevik.widgets

import android.view.View
import android.widget.TextView
import fi.welnevik.domain.CuratedItem

/** Shows the item's title here, and the label view with it, only when the item has a title. */
fun TextView.setVisibleLabel(item: CuratedItem, label: View) {
    val title = item.title
    text = title ?: ""
    val shown = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
    visibility = shown
    label.visibility = shown
}
