/*
 * Extension helpers that show or hide the soft keyboard through InputMethodManager and check
 * whether the keyboard inset is showing. When the input method service cannot be obtained, they do
 * nothing.
 */
package se.tv4.tv4play.ui.common.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

fun View.showKeyboard() {
    val inputManager =
        context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    inputManager?.showSoftInput(this, 0)
}

fun View.hideKeyboard() {
    val inputManager =
        context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    // Hiding goes by the window token, so it works from any attached view in the window.
    inputManager?.hideSoftInputFromWindow(windowToken, 0)
}

fun EditText.isKeyboardVisible(): Boolean {
    // Returns false when there are no root insets, for example when the view is not attached.
    return ViewCompat.getRootWindowInsets(this)?.isVisible(WindowInsetsCompat.Type.ime()) == true
}
