/*
 * Constraint layout whose padding from window insets can be switched off. onApplyWindowInsets
 * records the padding the superclass applied and zeroes it if insets are disabled. Toggling
 * insetsEnabled then restores the recorded padding or clears it.
 */
package fi.welnevik.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.WindowInsets
import androidx.constraintlayout.widget.ConstraintLayout

class ConditionalInsetsConstraintLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    private var savedPaddingLeft = 0
    private var savedPaddingTop = 0
    private var savedPaddingRight = 0
    private var savedPaddingBottom = 0

    var insetsEnabled = true
        set(value) {
            // Assigning the current value again leaves the padding untouched.
            if (field == value) {
                return
            }
            field = value

            if (value) {
                setPadding(savedPaddingLeft, savedPaddingTop, savedPaddingRight, savedPaddingBottom)
            } else {
                setPadding(0, 0, 0, 0)
            }
        }

    override fun onApplyWindowInsets(insets: WindowInsets?): WindowInsets {
        val newInsets = super.onApplyWindowInsets(insets)

        // The padding is stored before any zeroing so that a later enable can restore it.
        savedPaddingLeft = paddingLeft
        savedPaddingTop = paddingTop
        savedPaddingRight = paddingRight
        savedPaddingBottom = paddingBottom

        if (!insetsEnabled) {
            setPadding(0, 0, 0, 0)
        }

        return newInsets
    }
}
