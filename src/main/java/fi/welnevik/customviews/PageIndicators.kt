/*
 * Shows one inflated indicator view per page and marks one as selected by widening and tinting it.
 * Setting numPages rebuilds the children, and setting selectedPage restyles them and calls
 * pageSelected. A selection change animates over 300 ms, unless disableAnimation is set, in which
 * case the final style is applied at once. attachRecycler ties the row to a horizontal
 * RecyclerView: on each scroll, updateIndicators finds the nearest page from the first visible
 * item's offset to the recycler's center. It sets selectedPage with animation off, then restyles
 * the two indicators on either side of that point by the fractional progress.
 */
package fi.welnevik.customviews

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import extensions.fullWidth
import extensions.lerp
import extensions.setAnimator
import fi.welnevik.R

class PageIndicators(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    var numPages = 0
        set(value) {
            // Negative counts become 0, and an unchanged count returns before any rebuild.
            value.coerceAtLeast(0).let { if (field == it) return else field = it }
            rebuildIndicators()
        }

    var selectedPage = 0
        set(value) {
            // Clamps to the range 0 to numPages - 1. With numPages 0, this gives coerceAtMost(-1)
            // and then coerceAtLeast(0), so the value is 0. An unchanged value returns early, so
            // neither refreshSelection nor pageSelected runs.
            value.coerceAtMost(numPages - 1).coerceAtLeast(0).let {
                if (field == it) return else field = it
            }
            refreshSelection()
            // Runs only after a real change, including changes made by updateIndicators during
            // scrolling.
            pageSelected?.invoke(field)
        }

    var pageSelected: ((Int) -> Unit)? = null

    /**
     * While true, refreshSelection restyles every child at once instead of only the changed ones
     * with an animator. updateIndicators sets it around its own selectedPage writes.
     */
    var disableAnimation: Boolean = false

    init {
        // Gives the layout editor four indicators to preview.
        if (isInEditMode) numPages = 4
    }

    private fun updateIndicators(
        indicator: RecyclerView,
        normalWidth: Int,
        normalColor: Int,
        containerLocation: IntArray,
        childLocation: IntArray,
        selectedWidth: Int,
        selectedColor: Int
    ) {
        val layoutManager = indicator.layoutManager as? LinearLayoutManager
            ?: return

        val firstVisible = layoutManager.findFirstVisibleItemPosition()
        val child = indicator.findViewHolderForAdapterPosition(firstVisible)?.itemView ?: return
        // Before layout, widths are 0 and the offset below would divide by zero, so the update is
        // skipped.
        if (child.width == 0 || indicator.width == 0) return

        val childWidth = child.fullWidth()
        val containerWidth = indicator.width
        child.getLocationInWindow(childLocation)
        indicator.getLocationInWindow(containerLocation)
        // At either scroll limit, the first or last page is chosen outright instead of being
        // measured.
        val scrollToEnd: Boolean = !indicator.canScrollHorizontally(1)
        val scrollToStart = !indicator.canScrollHorizontally(-1)
        when {
            scrollToEnd -> numPages - 1
            scrollToStart -> 0
            else -> null
        }?.let { page ->
            disableAnimation = true
            // If the page is already selected, the setter returns early, so the styles are snapped
            // here instead.
            if (selectedPage == page) refreshSelection()
            selectedPage = page
            disableAnimation = false
            return
        }

        val containerCenter = containerLocation[0] + containerWidth / 2
        val childCenter = childLocation[0] + childWidth / 2

        // Measures how many child widths the recycler's center lies past the first visible child's
        // center. For example, a container at x 0 with width 1000 has its center at 500. A child
        // at x -200 with full width 400 has its center at 0. The offset is 500 / 400 = 1.25.
        val exactFirstVisibleOffset = (containerCenter - childCenter).toFloat() / childWidth
        // toInt truncates toward zero. In the example above, this gives 1 whole page.
        val firstVisiblePageLeft = exactFirstVisibleOffset.toInt()

        val firstVisible64th = firstVisible + firstVisiblePageLeft

        // This is the fractional part, 0.25 in the example, so nearestPage is firstVisible64th. A
        // negative offset such as -0.25 truncates to 0 and leaves a negative progression, which is
        // still below 0.5.
        val progression = exactFirstVisibleOffset - firstVisiblePageLeft
        val nearestPage = if (progression < 0.5f) firstVisible64th else firstVisible64th + 1
        disableAnimation = true
        selectedPage = nearestPage
        disableAnimation = false

        // Called after the selectedPage assignment, because that assignment restyles every child.
        // These two calls then overwrite the pair around the scroll position with the fractional
        // styles.
        applyItemStyleAt(firstVisible64th, selectedWidth, normalWidth, selectedColor, normalColor, progression)
        applyItemStyleAt(firstVisible64th + 1, selectedWidth, normalWidth, selectedColor, normalColor, 1f - progression)
    }

    private fun applyItemStyle(
        view: View,
        neutralWidth: Int,
        selectedWidth: Int,
        neutralColor: Int,
        selectedColor: Int,
        progression: Float
    ) {
        // Casts to LinearLayout.LayoutParams. Reassigning the layout params makes the new width
        // take effect in layout.
        val layoutParams = view.layoutParams as LayoutParams
        // The width passes through the shared interpolator, but the color below uses the raw
        // progression.
        layoutParams.width = neutralWidth.lerp(selectedWidth, interpolator.getInterpolation(progression))
        view.layoutParams = layoutParams
        // Only ImageView children get the color tint; for any other child, only the width changes.
        val color = argbEvaluator.evaluate(progression, neutralColor, selectedColor) as Int
        (view as? ImageView)?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    // Cancels any running animation of the indicator at the index before styling it directly
    private fun applyItemStyleAt(
        index: Int,
        neutralWidth: Int,
        selectedWidth: Int,
        neutralColor: Int,
        selectedColor: Int,
        progression: Float
    ) {
        // getChildAt returns null for indexes outside the children, so when firstVisible64th + 1
        // is past the last indicator, nothing happens.
        getChildAt(index)?.let { child ->
            child.setAnimator(null)
            applyItemStyle(child, neutralWidth, selectedWidth, neutralColor, selectedColor, progression)
        }
    }

    private fun rebuildIndicators() {
        if (childCount == numPages) return
        // Surplus indicators are removed from the end; missing ones are inflated and appended.
        while (numPages < childCount) removeViewAt(childCount - 1)
        LayoutInflater.from(context).run {
            while (numPages > childCount) addView(inflate(R.layout.page_indicator, this@PageIndicators, false))
        }

        resources.getDimensionPixelOffset(R.dimen.indicator_size_half).let { keylineContrastingPadding ->
            for ((childIndex, child) in children.withIndex()) {
                val layoutParams = child.layoutParams as LayoutParams
                // Every indicator except the last gets the half-size dimension as its right margin
                // as spacing, so the row has no trailing gap.
                layoutParams.rightMargin = if (childIndex == childCount - 1) 0 else keylineContrastingPadding
                child.layoutParams = layoutParams
            }
        }

        refreshSelection()
        // An empty row is hidden.
        isVisible = childCount != 0
    }

    private fun refreshSelection() {
        for ((childIndex, child) in children.withIndex()) {
            val previouslySelected = child.isSelected
            val selected = childIndex == selectedPage

            child.isSelected = selected
            // Children whose selection is unchanged keep their style, unless animation is
            // disabled, in which case all are restyled.
            if (previouslySelected != selected || disableAnimation) {
                val neutralWidth = resources.getDimensionPixelSize(R.dimen.indicator_size)
                val selectedWidth = resources.getDimensionPixelSize(R.dimen.indicator_size_selected)
                val neutralColor = ContextCompat.getColor(context, R.color.page_indicator)
                val selectedColor = ContextCompat.getColor(context, R.color.page_indicator_selected)

                if (disableAnimation) {
                    applyItemStyle(
                        child,
                        neutralWidth,
                        selectedWidth,
                        neutralColor,
                        selectedColor,
                        if (selected) 1f else 0f
                    )
                } else {
                    // The animation runs from 0 to 1. A newly selected child uses the value as its
                    // progression, and a deselected one uses 1 - value.
                    ValueAnimator.ofFloat(0f, 1f).apply {
                        duration = 300
                        // Refers to the companion's interpolator, which is also applied to widths
                        // in applyItemStyle.
                        interpolator = PageIndicators.interpolator
                        addUpdateListener { animation ->
                            val value = animation.animatedValue as Float
                            applyItemStyle(
                                child,
                                neutralWidth,
                                selectedWidth,
                                neutralColor,
                                selectedColor,
                                if (selected) value else 1f - value
                            )
                        }
                        start()
                    }.let { child.setAnimator(it) }
                }
            }
        }
    }

    @JvmOverloads
    fun setupWithRecycler(activity: Activity?, recycler: RecyclerView?, pages: Int, animated: Boolean = false) {
        // Sets the page count before attaching, so the scroll updates have indicators to restyle.
        numPages = pages
        recycler?.let { attachRecycler(it) }
    }

    /**
     * Used for setuping the page indicators with the RecyclerView
     */
    fun attachRecycler(recycler: RecyclerView) {
        // These arrays are reused on every scroll callback, so nothing is allocated per frame.
        val recyclerLocation = IntArray(2)
        val selectedViewLocation = IntArray(2)
        // Dimensions and colors are resolved once per attach and captured by both update paths
        // below.
        val normalWidth = resources.getDimensionPixelSize(R.dimen.indicator_size)
        val selectedWidth = resources.getDimensionPixelSize(R.dimen.indicator_size_selected)
        val neutralColor = ContextCompat.getColor(context, R.color.page_indicator)
        val selectedColor = ContextCompat.getColor(context, R.color.page_indicator_selected)
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                updateIndicators(
                    recyclerView,
                    normalWidth,
                    neutralColor,
                    recyclerLocation,
                    selectedViewLocation,
                    selectedWidth,
                    selectedColor
                )
            }
        })

        // Runs one update after the current layout pass, so the position is correct before any
        // scroll. Before layout, updateIndicators would return on the zero widths.
        post {
            updateIndicators(
                recycler,
                normalWidth,
                neutralColor,
                recyclerLocation,
                selectedViewLocation,
                selectedWidth,
                selectedColor
            )
        }
    }

    companion object {
        /**
         * One interpolator and one evaluator are shared by all instances.
         */
        private val interpolator = AccelerateDecelerateInterpolator()
        private val argbEvaluator = ArgbEvaluator()
    }
}
