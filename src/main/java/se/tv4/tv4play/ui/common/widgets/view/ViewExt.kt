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

/** VISIBLE when [visible], else GONE. */
fun View.setVisibleOrGone(visible: Boolean) = setVisible(visible)

/** Shows an expandable part of a row when [expanded], hides it when collapsed. */
fun View.setExpandedState(expanded: Boolean) = setVisible(expanded)

/** VISIBLE when [visible], else INVISIBLE (keeps its space). */
fun View.setVisibleOrInvisible(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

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
/** fadeOut with the view as the last argument, as some screens call it. */
fun fadeOut(duration: Long, view: View) = view.fadeOut(duration)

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

/** The fades and hide under the names the TV content page uses for its background and trailer surface. */
fun View.fadeOutView(duration: Long) = fadeOut(duration)

fun fadeOutPlayer(duration: Long, view: View) = view.fadeOut(duration)

fun View.hidePlayer() = hide()
