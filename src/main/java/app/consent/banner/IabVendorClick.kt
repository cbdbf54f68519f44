/*
 * Forwards a clicked vendor id to the owner's openVendorDetails, tagged with the "iab" vendor
 * list.
 */
package app.consent.banner

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class IabVendorClick(
    private val owner: SearchActivityFragment
) : Lambda<Unit>(1), Function1<String, Unit> {

    override fun invoke(vendorId: String) {
        val companion = SearchActivityFragment.VendorConsentCompanion
        owner.openVendorDetails(vendorId, "iab")
    }
}
