/*
 * Listens to the channel selector's expand or collapse animation and, only after an expand ends,
 * smooth-scrolls the adapter's list to its last item.
 */
package se.tv4.tv4play.ui.mobile.channels.adapters

import android.view.animation.Animation

internal class ExpandAnimationListener(private val expanded: Boolean, private val adapter: ChannelSelectorAdapter) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        // When listView is null the scroll is skipped.
        if (expanded) {
            // Once expanded, scroll to the last item
            adapter.listView?.smoothScrollToPosition(adapter.differ.currentList.lastIndex)
        }
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}
