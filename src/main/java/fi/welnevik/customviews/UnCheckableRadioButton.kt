package fi.welnevik.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton

/**
 * RadioButton that can be unchecked again by the user
 */
class UnCheckableRadioButton(context: Context, attrs: AttributeSet?) : AppCompatRadioButton(context, attrs) {
    var radioGroup: RadioGroup? = null

    /**
     * Toggling a checked button clears the selection of its radio group.
     */
    override fun toggle() {
        val wasChecked = isChecked
        super.toggle()
        if (wasChecked) {
            // RadioButton.toggle does nothing when already checked, so unchecking happens only
            // through the group. Without radioGroup the button stays checked.
            radioGroup?.clearCheck()
        }
    }
}
