/*
 * Text input field that calls an optional listener whenever either autofill overload runs. The
 * listener is called only after the superclass has applied the value.
 */
package fi.welnevik.customviews

import android.content.Context
import android.util.AttributeSet
import android.util.SparseArray
import android.view.autofill.AutofillValue
import com.google.android.material.textfield.TextInputEditText

class AutofillDetectorEditText(context: Context, attrs: AttributeSet?) : TextInputEditText(context, attrs) {
    var autofillDetectedListener: (() -> Unit)? = null

    override fun autofill(value: AutofillValue?) {
        // Super runs first, so the listener already sees the filled-in text.
        super.autofill(value)
        autofillDetectedListener?.invoke()
    }

    override fun autofill(values: SparseArray<AutofillValue>) {
        super.autofill(values)
        autofillDetectedListener?.invoke()
    }
}
