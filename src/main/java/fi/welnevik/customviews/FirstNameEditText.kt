package fi.welnevik.customviews

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.SparseArray
import android.view.autofill.AutofillValue
import android.widget.EditText

/**
 * Name field that can split an autofilled full name between itself and a separate last name field.
 */
class FirstNameEditText(context: Context, attributeSet: AttributeSet?): FormEditText(
        context,
        attributeSet)
{
    var lastNameField: EditText? = null
        set(value)
        {
            field = value
            if(field != null)
            {
                // Focus moves on from the last name field after autofill, because that field is
                // filled together with this one.
                autofillGroupLastView = field!!
            }
        }

    /**
     * When autofilling single name field with full name, also fill last name field
     */
    @TargetApi(Build.VERSION_CODES.O)
    override fun autofill(value: AutofillValue?)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && lastNameField != null
                && value != null && value.isText)
        {
            // Split first and last name
            val firstName = value.textValue
            // Splits at the first space only: "Anna Maria Virtanen" gives "Anna" here and "Maria
            // Virtanen" to the last name field.
            val separatorIndex = firstName.indexOf(' ')
            // With no space, or a space only at the end, the whole value is filled into this field
            // unchanged.
            if(separatorIndex >= 0 && separatorIndex < value.textValue.length - 1)
            {
                // Autofill last name first
                val lastName = value.textValue.subSequence(separatorIndex + 1, value.textValue.length).toString()
                lastNameField!!.autofill(AutofillValue.forText(lastName))

                // Finally fill our own field
                super.autofill(AutofillValue.forText(value.textValue.subSequence(0, separatorIndex).toString()))
                // Skips the fill below, which would otherwise overwrite the first name with the
                // full value.
                return
            }
        }
        super.autofill(value)
    }

    /**
     * When a group of values is autofilled, the last value goes to the last name field
     * and the remaining values are filled normally.
     */
    @TargetApi(Build.VERSION_CODES.O)
    override fun autofill(values: SparseArray<AutofillValue>)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && values.size() != 0)
        {
            val lastValueKey = values.size() - 1
            lastNameField?.autofill(values.valueAt(lastValueKey))

            // Remove last item and fill rest of the fields
            val valuesToFill = values.clone()
            // Removes from a clone, so the array passed in by the caller keeps all its entries.
            valuesToFill.removeAt(lastValueKey)
            super.autofill(valuesToFill)
        }
        else
        {
            super.autofill(values)
        }
    }
}
