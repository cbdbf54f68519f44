/*
 * Removes any color filter from the edit text's background after each drawable state change and
 * each error update. setError also mirrors the presence of an error into the activated state of
 * the layout and of prefixView. A Spannable error is passed to linkify.
 */
package fi.welnevik.customviews

import android.content.Context
import android.text.Spannable
import android.util.AttributeSet
import android.view.View
import com.google.android.material.textfield.TextInputLayout
import extensions.linkify

class StyledTextInputLayout(context: Context, attrs: AttributeSet?) : TextInputLayout(context, attrs) {
    var prefixView: View? = null

    private fun clearEditTextFilter() {
        editText?.background?.setColorFilter(null)
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        clearEditTextFilter()
    }

    override fun setError(errorText: CharSequence?) {
        super.setError(errorText)
        clearEditTextFilter()
        // A null error clears the activated state, and any non-null text sets it.
        isActivated = errorText != null
        prefixView?.let { it.isActivated = isActivated }
        if (errorText is Spannable) {
            linkify()
        }
    }
}
