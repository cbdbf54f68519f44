package fi.welnevik.customviews

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.View
import android.view.autofill.AutofillValue
import android.widget.EditText
import com.google.android.material.textfield.TextInputEditText

/**
 * EditText that moves focus to the next empty form field after being autofilled
 */
open class FormEditText(context: Context, attributeSet: AttributeSet?):
        TextInputEditText(context, attributeSet)
{
    /**
     * List of all edit texts form includes (used in autofill field discovery)
     */
    var allFields: List<EditText> = listOf()

    /**
     * After autofilling, the first empty field after this view gets focus
     */
    protected var autofillGroupLastView: View = this

    /**
     * Searches only the fields after autofillGroupLastView. It does nothing if that view is not in
     * allFields or every later field already has text.
     */
    private fun focusFirstEmptyField()
    {
        val autofillGroupIndex = allFields.indexOfFirst { it == autofillGroupLastView }
        if(autofillGroupIndex >= 0)
        {
            val fieldsCount = allFields.count()
            for(i in (autofillGroupIndex + 1) until (fieldsCount))
            {
                val field = allFields[i]
                if(field.text.isNullOrEmpty())
                {
                    // Post focus change
                    field.post{ focusField(field) }
                    // Only the first empty field gets focus. The focus change is posted so it runs
                    // after the current autofill call returns.
                    return
                }
            }
        }
    }

    private fun focusField(targetView: EditText)
    {
        targetView.requestFocus()
    }

    @TargetApi(Build.VERSION_CODES.O)
    override fun autofill(value: AutofillValue?)
    {
        // The text is set before the search, so fields filled in this pass count as non-empty.
        super.autofill(value)
        focusFirstEmptyField()
    }

    override fun onSaveInstanceState(): Parcelable?
    {
        return super.onSaveInstanceState()
    }

    @TargetApi(Build.VERSION_CODES.O)
    override fun autofill(values: SparseArray<AutofillValue>)
    {
        super.autofill(values)
        focusFirstEmptyField()
    }
}
