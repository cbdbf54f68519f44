package se.tv4.tv4play.ui.common.widgets.textfield

import android.widget.EditText

/**
 * Sets the text only when it differs from what the field shows, so a state echoing the typed text
 * back neither re-triggers text watchers nor moves the cursor; a changed text puts the cursor at
 * its end.
 */
fun EditText.updateText(text: String) {
    if (this.text?.toString() == text) return
    setText(text)
    setSelection(text.length)
}
