package se.tv4.tv4play.ui.tv.page.adapters

import se.tv4.tv4play.ui.tv.fallback.FallbackValueSupplier

data class ModuleButtonItem(
    val id: Int,
    val label: String = "",
    val leftIconResource: Int? = null,
    val rightIconResource: Int? = null
) {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it.
     */
    /** The single-panel header's form: its order index, title and left icon. */
    constructor(index: Int, title: String, icon: Int? = null) : this(id = index, label = title, leftIconResource = icon)

    var valueSupplier: Function0<*> = FallbackValueSupplier(14)

    /** The click action under the names the header fragments set it by. */
    var onClick: Function0<*>
        get() = valueSupplier
        set(value) {
            valueSupplier = value
        }
    var action: Function0<*>
        get() = valueSupplier
        set(value) {
            valueSupplier = value
        }

    companion object {
        /** The theme header's form: its priority, title and left icon. */
        operator fun invoke(priority: Int, buttonTitle: String, buttonIcon: Int? = null) =
            ModuleButtonItem(id = priority, label = buttonTitle, leftIconResource = buttonIcon)
    }
}
