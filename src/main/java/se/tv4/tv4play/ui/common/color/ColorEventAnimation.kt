package se.tv4.tv4play.ui.common.color

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.drawable.GradientDrawable

/**
 * Animates a gradient background (toolbar) from the previous event's ambience colour to this
 * one's, fading to transparent at the gradient's end. With [instant] the colour is applied at
 * once. The caller starts the returned animator.
 */
fun ColorEvent.animateColor(drawable: GradientDrawable, instant: Boolean): ValueAnimator {
    val from = previous?.toAmbienceColor ?: toAmbienceColor
    return ValueAnimator.ofObject(ArgbEvaluator(), from, toAmbienceColor).apply {
        duration = if (instant) 0L else 300L
        addUpdateListener { drawable.colors = intArrayOf(it.animatedValue as Int, Color.TRANSPARENT) }
    }
}
