/*
 * Applies view-model-driven UI changes to a search content page activity: ambience color events
 * become an animated transition of the root background, and toolbar states set the title, the
 * toolbar background style and the alpha. It works directly on the activity's binding, its color
 * view model and its backgroundAnimator field. Each new color event ends the stored animator
 * before starting and storing its own, so transitions from this observer do not overlap.
 */
package se.tv4.tv4play.ui.mobile.search.pages

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import androidx.core.content.ContextCompat
import fi.welnevik.R
import se.tv4.tv4play.ui.common.color.ColorEvent
import se.tv4.tv4play.ui.common.color.updateUiColors
import se.tv4.tv4play.ui.common.widgets.view.show
import se.tv4.tv4play.ui.common.widgets.view.hide
import se.tv4.tv4play.ui.mobile.toolbar.ToolbarViewModel

class SearchActivityUiObserver(private val activity: SearchContentPageActivity) {

    fun onColorChanged(colorEvent: ColorEvent?) {
        // This runs before the null check, so null events reach updateUiColors too.
        updateUiColors(colorEvent)
        if (colorEvent != null) {
            // Animate from the previous color, or the default one when there is none
            val fromColor = colorEvent.previous?.toAmbienceColor ?: activity.uiColorViewModel.initialColor
            // end() jumps the running animation to its final value, so the background settles on
            // the earlier target before the new transition starts from fromColor.
            activity.backgroundAnimator?.end()
            // ArgbEvaluator blends the alpha, red, green and blue channels separately, which gives
            // an even fade between two packed ARGB colors.
            val animator = ValueAnimator.ofObject(ArgbEvaluator(), fromColor, colorEvent.toAmbienceColor)
            animator.duration =
                activity.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
            animator.addUpdateListener {
                // The cast relies on both animator endpoints being Int color values.
                activity.binding.root.setBackgroundColor(it.animatedValue as Int)
            }
            animator.start()
            // Kept on the activity so the next color event can end this animation.
            activity.backgroundAnimator = animator
        }
    }

    fun onToolbarStateChanged(state: ToolbarViewModel.ToolbarState) {
        val title = state.title
        // Every state hides the logo and shows the title, so only the title is visible after any
        // toolbar update.
        with(activity.binding.toolbarLayout) {
            toolbarLogo.hide()
            toolbarTitle.show()
            toolbarTitle.text = title
        }
        when (state.type) {
            ToolbarViewModel.ToolbarType.TRANSPARENT -> {
                // TRANSPARENT and FADING_GRADIENT let content draw beneath the toolbar, while
                // OPAQUE keeps it below.
                activity.setContentBehindToolbar(true)
                activity.binding.toolbarLayout.toolbar.setBackgroundColor(
                    ContextCompat.getColor(activity, R.color.transparent)
                )
            }
            ToolbarViewModel.ToolbarType.FADING_GRADIENT -> {
                activity.setContentBehindToolbar(true)
                // This branch replaces the whole background drawable instead of setting a color on
                // it.
                activity.binding.toolbarLayout.toolbar.background =
                    ContextCompat.getDrawable(activity, R.drawable.gradient_toolbar)
            }
            ToolbarViewModel.ToolbarType.OPAQUE -> {
                activity.setContentBehindToolbar(false)
                activity.binding.toolbarLayout.toolbar.setBackgroundColor(
                    ContextCompat.getColor(activity, R.color.background)
                )
            }
        }
        val toolbarLayout = activity.binding.toolbarLayout
        // Title and logo always share the same alpha from the state.
        toolbarLayout.toolbarTitle.alpha = state.alpha
        toolbarLayout.toolbarLogo.alpha = state.alpha
        state.backgroundColor?.let {
            // The tint applies to whichever background the when block just installed, so that
            // block must run first. mutate() keeps the tint from reaching other views whose
            // drawables were loaded from the same resource.
            activity.binding.toolbarLayout.toolbar.background.mutate().setTint(it)
        }
    }
}
