package se.tv4.tv4play.ui.common.util

import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

/**
 * Mutates first, so the tint stays on this view's drawable and not on every drawable loaded from
 * the same resource.
 */
fun tint(drawable: Drawable, @ColorInt color: Int) {
    drawable.mutate().setTint(color)
}
