package se.tv4.tv4play.ui.tv.page.adapters

import android.view.View

// Click listener shared by module buttons and the upgrade package call to action.
class ModuleClickListener(
    val target: Any,
    val kind: Int,
) : View.OnClickListener {
    /**
     * Kind 0 expects a ModuleButtonItem, and any other value expects an
     * UpgradePackageCtaViewHolder. The clicked view is not used.
     */
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val item = target as ModuleButtonItem
                item.onClick.invoke()
            }

            else -> {
                val holder = target as ChannelEpgPanelAdapter.UpgradePackageCtaViewHolder
                holder.onUpgradePackageCtaClicked.invoke()
            }
        }
    }
}
