package se.tv4.tv4play.ui.common.widgets.view

import android.animation.ObjectAnimator
import android.view.View
import androidx.core.animation.doOnEnd

/** Shakes the view sideways to refuse an action; onEnd runs once the shake is over. */
fun shake(view: View, onEnd: (() -> Unit)?) {
    ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f).apply {
        duration = 500L
        if (onEnd != null) doOnEnd { onEnd() }
        start()
    }
}
