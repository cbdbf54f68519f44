/*
 * Passes each animated Int color from a ValueAnimator either to the hub root's background or to a
 * drawable's tint, as kind picks.
 */
package se.tv4.tv4play.ui.tv.navigation

import android.animation.ValueAnimator
import android.graphics.drawable.VectorDrawable

class TvHubAnimationListener(private val target: Any?, private val kind: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Kind 0 animates the activity background, any other kind tints a drawable
        when (kind) {
            // The animated values must be Ints and target must suit kind, or the casts throw. A
            // null drawable target is skipped.
            0 -> {
                (target as TvHubActivity).binding.tvHubRoot.setBackgroundColor(animation.animatedValue as Int)
            }

            else -> {
                (target as VectorDrawable?)?.setTint(animation.animatedValue as Int)
            }
        }
    }
}
