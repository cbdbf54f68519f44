/*
 * Animates a ConstraintLayout's layout width to targetWidth, rewriting its layout params and
 * requesting layout on every frame.
 */
package se.tv4.tv4play.ui.common.util

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import androidx.constraintlayout.widget.ConstraintLayout

/** Animation that controls the horizontal width of a view. */
class ResizeWidthAnimation(
    private val view: ConstraintLayout,
    private val targetWidth: Int
) : Animation() {

    /**
     * Captured at construction, so a view that has not been laid out yet reports 0 and the
     * animation starts from zero width.
     */
    private val startWidth = view.width

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        view.layoutParams.width = (startWidth + (targetWidth - startWidth) * interpolatedTime).toInt()
        view.requestLayout()
    }

    override fun willChangeBounds() = true
}
