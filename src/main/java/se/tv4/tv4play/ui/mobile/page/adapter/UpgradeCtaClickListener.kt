/*
 * Forwards a click on the upgrade call-to-action cell to the holder's onUpgradePackageCtaClicked
 * callback.
 */
package se.tv4.tv4play.ui.mobile.page.adapter

import android.view.View

class UpgradeCtaClickListener(
    private val holder: ChannelPanelItemsAdapter.UpgradePackageCtaViewHolder,
) : View.OnClickListener {
    override fun onClick(view: View?) {
        holder.onUpgradePackageCtaClicked.invoke()
    }
}
