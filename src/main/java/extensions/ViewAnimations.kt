package extensions

import android.animation.Animator
import android.view.View
import android.view.ViewGroup
import fi.welnevik.R
import kotlin.math.roundToInt

/** The view's width with its horizontal margins. */
fun View.fullWidth(): Int {
    val params = layoutParams as? ViewGroup.MarginLayoutParams
    return width + (params?.marginStart ?: 0) + (params?.marginEnd ?: 0)
}

/** The value at fraction of the way from this to target, e.g. 10.lerp(30, 0.5f) is 20. */
fun Int.lerp(target: Int, fraction: Float): Int = (this + (target - this) * fraction).roundToInt()

/** Cancels the view's running animator, if any, and keeps the new one (null keeps none). */
fun View.setAnimator(animator: Animator?) {
    (getTag(R.id.view_animator_tag) as? Animator)?.cancel()
    setTag(R.id.view_animator_tag, animator)
}
