/*
 * Reports whether a vendor key matches the view model's current vendorFilter, by delegating to its
 * matches call.
 */
package app.consent.banner

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class VendorFilterPredicate(
    private val fragment: SearchDialogFragment
) : Lambda<Boolean>(1), Function1<String, Boolean> {

    override fun invoke(itemKey: String): Boolean {
        val vm = fragment.viewModel()
        return vm.vendorFilter.matches(itemKey)
    }

}
