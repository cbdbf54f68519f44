/*
 * Describes a module button by id, optional label and icons, with a replaceable click action.
 */
package se.tv4.tv4play.ui.tv.page.adapters

import se.tv4.tv4play.ui.tv.fallback.FallbackValueSupplier

data class ModuleButtonItem(
    val id: Int,
    val label: String = "",
    val leftIconResource: Int? = null,
    val rightIconResource: Int? = null
) {
    var onClick: Function0<*> = FallbackValueSupplier(14)
}
