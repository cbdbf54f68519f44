/*
 * Returns the channel selector item width in pixels, read from dimension resources through the
 * context of the adapter's list view.
 */
package se.tv4.tv4play.ui.mobile.channels.adapters

import fi.welnevik.R

internal class ItemWidthFunction(private val adapter: ChannelSelectorAdapter, private val mode: Int) : Function0<Int> {

    override fun invoke(): Int {
        // Gives 0 while the list view, its context or its resources are null.
        return adapter.listView?.context?.resources?.let { res ->
            // Mode 0 gives the closed width, any other mode the expanded width
            val resId = when (mode) {
                0 -> R.dimen.channel_tableaus_channel_selector_item_closed_width
                else -> R.dimen.channel_tableaus_channel_selector_item_expanded_width
            }
            // getDimension returns a float, and toInt drops any fractional part.
            res.getDimension(resId).toInt()
        } ?: 0
    }

}
