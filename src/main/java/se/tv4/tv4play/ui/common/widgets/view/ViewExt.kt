package se.tv4.tv4play.ui.common.widgets.view

import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.setVisible(visible: Boolean) {
    if (visible) show() else hide()
}

fun View.showIf(condition: Boolean) = setVisible(condition)

fun View.setVisibilityBasedOnBoolean(visible: Boolean) = setVisible(visible)

fun View.visible() = show()

fun View.gone() = hide()

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.showView() = show()

fun View.hideView() = hide()

/** Shows the view and fades it from transparent to opaque. */
fun View.fadeIn(duration: Long = 300L) {
    alpha = 0f
    show()
    animate().alpha(1f).setDuration(duration).setListener(null)
}

/** Fades the view out and hides it once the fade ends. */
fun View.fadeOut(duration: Long = 300L) {
    animate().alpha(0f).setDuration(duration).withEndAction {
        hide()
        alpha = 1f
    }
}

/** Lets the user type into and focus the input only when [enabled]. */
fun View.setInputEnabled(enabled: Boolean) {
    isEnabled = enabled
    isFocusable = enabled
    isFocusableInTouchMode = enabled
}
