/*
 * Handles clicks in the EPG detail dialog by kind: 0 closes it, 1 moves to the previous item, and
 * any other kind moves to the next, disabling the button at either end.
 */
package se.tv4.tv4play.ui.mobile.channels

import android.view.View

class ChannelEpgNavListener(
    private val fragment: ChannelMoreInfoFragmentTablet,
    private val kind: Int
) : View.OnClickListener {

  override fun onClick(view: View) {
    when (kind) {
      0 -> {
        fragment.dismiss()
      }
      1 -> { //PreviousButton
        view.isEnabled = !(--fragment.epgItemIndex == 0)
        fragment.refreshConfig()
      }
      else -> { //NextButton
        view.isEnabled = !(++fragment.epgItemIndex == fragment.lastEpgItemIndex)
        fragment.refreshConfig()
      }
    }
  }
}
