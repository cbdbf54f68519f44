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

/** VISIBLE when [visible], else INVISIBLE (keeps its space). */
fun View.setVisibleOrInvisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/** Shows the view and fades it from transparent to opaque. */
fun View.fadeIn(duration: Long = 300L) {
    alpha = 0f
    show()
    animate().alpha(1f).setDuration(duration).setListener(null)
}

/** Fades the view out and makes it invisible, keeping its place, once the fade ends; its alpha is then reset to opaque. */
fun View.fadeOut(duration: Long = 300L) {
    animate().alpha(0f).setDuration(duration).withEndAction {
        visibility = View.INVISIBLE
        alpha = 1f
    }
}

/** Lets the user type into and focus the input only when [enabled]. */
fun View.setInputEnabled(enabled: Boolean) {
    isEnabled = enabled
    isFocusable = enabled
    isFocusableInTouchMode = enabled
}

/** Makes the view ignore taps: it is neither clickable nor focusable. */
fun View.disableClicks() {
    isClickable = false
    isFocusable = false
}

/**
 * With [extra], sets the top margin to the action bar's height, so the view starts below the
 * toolbar laid over the screen. Without it the margin is left as it is.
 */
fun View.setExtraTopMargin(extra: Boolean) {
    if (!extra) return
    val value = android.util.TypedValue()
    if (context.theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
        (layoutParams as? android.view.ViewGroup.MarginLayoutParams)?.let {
            it.topMargin = android.util.TypedValue.complexToDimensionPixelSize(value.data, resources.displayMetrics)
            layoutParams = it
        }
    }
}
