package fi.welnevik.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import fi.welnevik.R
import common.ProgressBarStyleable
import math.RoundingUtils

/**
 * This component mimics ConstraintSet's
 *   Layout_constraintHeight_percent
 * by setting its own height to a ratio of the content view's height.
 */
class MatchContentHeightConstraintLayout(context: Context, attributeSet: AttributeSet?)
    : ConstraintLayout(context, attributeSet)
{
    private var myHeight = 0
    /**
     * Comes from the attribute at index 0 of ProgressBarStyleable.matchContentHeightAttrs. It is 1.0 (full content
     * height) when there are no attributes or no value.
     */
    private val heightRatio: Float

    private val layoutChangeListener = View.OnLayoutChangeListener{ v, left, top, right, bottom,
                                                                    oldLeft, oldTop, oldRight, oldBottom ->
        /**
         * Monitor content view layout changes to match ratio
         */
        onParentLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
    }

    init
    {
        if(attributeSet != null)
        {
            val ta = context.obtainStyledAttributes(attributeSet, ProgressBarStyleable.matchContentHeightAttrs)
            if(ta != null)
            {
                try
                {
                    heightRatio = ta.getFloat(0,
                            1.0f)
                } finally
                {
                    // The TypedArray is recycled even if reading fails.
                    ta.recycle()
                }
            } else
            {
                heightRatio = 1.0f
            }
        } else
        {
            heightRatio = 1.0f
        }
    }

    /**
     * Finds the nearest view with the content id, starting from the given view and going up
     * through its parents. Falls back to the root view if there is none.
     */
    private fun findContentView(rootView: View): View?
    {
        // The recursion ends at a view whose parent is not a View. That view's rootView is
        // returned.
        if(rootView.id != R.id.content)
        {
            return (rootView.parent as? View)?.let { findContentView(it) } ?: rootView.rootView
        }
        else
        {
            return rootView
        }
    }

    /**
     * Only the new top and bottom are used. The resize is posted so it runs after this listener
     * rather than inside the content view's layout.
     */
    private fun onParentLayoutChanged(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                      oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int)
    {

        /**
         * Always re-calculate dimensions after layout pass
         */
        post{ applyHeight(bottom, top) }
    }

    /**
     * Apply % of parent content height to myself
     */
    private fun applyHeight(contentViewBottom: Int, contentViewTop: Int)
    {
        // For example, a content height of 1920 px with a ratio of 0.5 gives 960 px.
        setMyHeight(RoundingUtils.round((contentViewBottom - contentViewTop) * heightRatio))
    }

    /**
     * Set own height only if it's changed
     */
    private fun setMyHeight(newHeight: Int)
    {
        // The height is compared first, so an unchanged height does not reassign layoutParams and
        // cause another layout and listener call.
        if(myHeight != newHeight)
        {
            myHeight = newHeight
            layoutParams.height = myHeight
            // Assigning the same object back makes the view apply the new height and request a
            // layout.
            layoutParams = layoutParams
        }
    }

    override fun onAttachedToWindow()
    {
        super.onAttachedToWindow()

        val contentView = findContentView(this)
        if(contentView != null)
        {
            contentView.addOnLayoutChangeListener(layoutChangeListener)

            // Apply height early if the content view is already measured
            if(contentView.height > 0)
            {
                // This covers a content view that was laid out before attach and might not change
                // layout again to fire the listener.
                setMyHeight(RoundingUtils.round(contentView.height * heightRatio))
            }
        }
    }

    override fun onDetachedFromWindow()
    {
        // The content view is looked up the same way as on attach, so the listener is removed from
        // the view it was added to while the ancestors are unchanged.
        val contentView = findContentView(this)
        contentView?.removeOnLayoutChangeListener(layoutChangeListener)
        super.onDetachedFromWindow()
    }
}
