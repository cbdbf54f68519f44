/*
 * Applies one vendor's consent toggle: it updates the SDK, edits the view model's selected vendor
 * ids, refreshes the vendor's group entry, refilters, and clears select-all when consent is turned
 * off.
 */
package app.consent.banner

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

class VendorConsentToggle(
    private val fragment: SearchDialogFragment
) : Lambda<Unit>(2), Function2<String, Boolean, Unit> {

    override fun invoke(id: String, isConsented: Boolean) {
        val vm = fragment.viewModel()
        // When sdk is null, the SDK is not updated, but the local lists below still change.
        vm.sdk?.updateSDKConsentStatus(id, isConsented)

        // The view model's list is changed in place. If the id maps to a group, that group's entry
        // is set to this same list.
        val currentVendors = vm.selectedVendorIds
        if (isConsented) {
            currentVendors.add(id)
        } else {
            currentVendors.remove(id)
        }

        val groupId = vm.idMapper.mapToGroup(id)
        if (groupId != null) {
            vm.vendorGroups[groupId] = currentVendors
        }

        vm.applyFilter()

        // Turning consent on leaves the select-all state as it is.
        val shouldUnselectAll = !isConsented
        if (shouldUnselectAll) {
            vm.selectAllToggle.value = false
        }
    }

}
