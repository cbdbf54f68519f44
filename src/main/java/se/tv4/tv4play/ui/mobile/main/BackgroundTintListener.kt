/*
 * Animation update listener that tints the activity's background view with each animated color and
 * hands the same color to the toolbar view model.
 */
package se.tv4.tv4play.ui.mobile.main

import android.animation.ValueAnimator

class BackgroundTintListener(
    val activity: BottomNavigationActivity
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        val newColor = animator.animatedValue as Int
        val backgroundView = activity.binding.backgroundView
        // mutate gives this view's drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        val background = backgroundView.background.mutate()
        background.setTint(newColor)
        backgroundView.background = background
        activity.toolbarViewModel.setColor(newColor)
    }
}
