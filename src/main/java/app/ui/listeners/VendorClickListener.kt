/*
 * Handles taps by the tag fixed at construction: tag 0 sends a b_2(13) event through f.j and calls
 * m(3), tag 1 saves consent, sends b_2(14) and a labelled b_2(17), then calls m(1), and other tags
 * show O0.
 */
package app.ui.listeners

import android.view.View
import a.a.a.a.a.b.b_2
import a.a.a.a.a.c.u
import a.a.a.a.b.b.f
import app.consent.banner.n

class VendorClickListener(val vendorsFragment: n, val tag:Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (tag) {
            0 -> {
                f.j(b_2(13), vendorsFragment.J0)
                vendorsFragment.m(3)
            }
            1 -> {

                val sdk = vendorsFragment.U0().f
                // saveConsent is skipped when U0().f is null, but both events and m(1) still run.
                sdk?.saveConsent("VendorList - Confirm")
                f.j(b_2(14), vendorsFragment.J0)
                var event = b_2(17)
                event.d = "VendorList - Confirm"
                f.j(event, vendorsFragment.J0)
                vendorsFragment.m(1)
            }
            else -> {
                vendorsFragment.O0.let {
                    if (!it.M()) {
                        it.X0 = u.c(vendorsFragment.U0().i) as String
                            vendorsFragment.O0
                                .show(vendorsFragment.parentFragmentManager, "OT_VENDOR_FILTER")
                    }
                }
            }
        }
    }

}
