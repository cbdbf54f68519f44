/*
 * Taps pass the stored k_2 to one of three fragment methods by tag: 0 calls Y0, 1 calls X0, and
 * any other tag calls W0.
 */
package app.ui.listeners

import android.view.View
import a.a.a.a.b.a.k_2
import app.consent.banner.n

class VendorItemClickListener(
    val vendorsFragment: n,
    val vendorListData: k_2,
    val tag: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (tag) {
            0 -> vendorsFragment.Y0(vendorListData)
            1 -> vendorsFragment.X0(vendorListData)
            else -> vendorsFragment.W0(vendorListData)
        }
    }

}
