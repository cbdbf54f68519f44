/*
 * Adapts a ConstraintSet consumer into a no-argument callback that passes it the stored set; type
 * is never read.
 */
package se.tv4.tv4play.ui.tv.page

import androidx.constraintlayout.widget.ConstraintSet

class ConstraintSetEndCallback(
    private val onEnd: (ConstraintSet) -> Any?,
    private val constraintSet: ConstraintSet,
    @Suppress("unused")
    private val type: Int
) : () -> Unit {
    override fun invoke() {
        onEnd.invoke(constraintSet)
    }
}
