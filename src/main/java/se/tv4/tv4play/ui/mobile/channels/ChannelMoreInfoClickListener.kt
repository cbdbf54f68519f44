/*
 * Handles clicks for a tablet channel info fragment by action code: 0 dismisses it, 1 steps its
 * EPG index back, any other code steps it forward.
 */
package se.tv4.tv4play.ui.mobile.channels

import android.view.View

class ChannelMoreInfoClickListener : View.OnClickListener {

    private val fragment: ChannelMoreInfoFragmentTablet
    private val action: Int

    constructor(fragment: ChannelMoreInfoFragmentTablet, action: Int) {
        this.fragment = fragment
        this.action = action
    }

    override fun onClick(view: View) {
        when (action) {
            0 -> fragment.dismiss()
            1 -> {
                // Decrements first, then disables the button once the index reaches 0; for
                // example, 1 becomes 0 and the button turns off.
                view.isEnabled = --fragment.epgItemIndex != 0
                fragment.refreshConfig()
            }
            else -> {
                view.isEnabled = ++fragment.epgItemIndex != fragment.lastEpgItemIndex
                fragment.refreshConfig()
            }
        }
    }
}
