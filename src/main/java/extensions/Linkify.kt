package extensions

import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout

/** Makes the links of the layout's shown error text clickable. */
fun TextInputLayout.linkify() {
    findViewById<TextView>(com.google.android.material.R.id.textinput_error)?.movementMethod = LinkMovementMethod.getInstance()
}
