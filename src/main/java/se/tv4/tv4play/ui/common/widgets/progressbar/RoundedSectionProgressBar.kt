/*
 * Draws a ring split into equal arc sections with gaps between them. The first previousSections
 * sections use one paint, the next newSections use another, and the rest use a third. Counts and
 * colors are read from styled XML attributes at construction and can be changed later through
 * property setters, each of which clamps its value and calls invalidate so onDraw repaints.
 * onMeasure stores the padded rectangle that onDraw draws into. The vote helpers let callers check
 * whether a new section can be added or removed before changing newSections.
 */
package se.tv4.tv4play.ui.common.widgets.progressbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import se.tv4.tv4play.ui.common.util.dpToPx
import se.tv4.tv4playtab.R

class RoundedSectionProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr, 0) {
    private val totalPaint = Paint()
    private val newPaint = Paint()
    private val previousPaint = Paint()
    private var bounds: RectF = RectF()
    /**
     * Stroke width in pixels, shared by all three paints; it reaches them only through
     * updatePaints.
     */
    private var strokeWidth = 0F
    /**
     * Empty angle in degrees left between neighboring sections, read as an integer attribute with
     * a default of 8.
     */
    private var sectionGap = 0

    var totalSections = 0
        set(value) {
            // Kept at least 1 so onDraw never divides 360 by zero; an attribute value of 0 becomes
            // 1.
            field = value.coerceAtLeast(1)
            invalidate()
        }

    var previousSections = 0
        set(value) {
            // Negative values are ignored and the old value stays; the cap applies only when this
            // is set, so lowering totalSections later does not shrink it.
            if (value < 0) return
            field = value.coerceAtMost(totalSections)
            invalidate()
        }

    var newSections = 0
        set(value) {
            if (value < 0) return
            // Capped to the sections left after previousSections, so set previousSections first:
            // with 5 total and 3 previous, setting 4 stores 2.
            field = value.coerceAtMost(totalSections - previousSections)
            invalidate()
        }

    var minimumNewSections = 0
        set(value) {
            // Only a floor for canRemoveNewVote; newSections itself is not clamped to it.
            field = value.coerceAtLeast(0)
            invalidate()
        }

    var strokeTotalColor = 0
        set(value) {
            field = value
            totalPaint.color = value
            invalidate()
        }

    var strokePreviousColor = 0
        set(value) {
            field = value
            previousPaint.color = value
            invalidate()
        }

    var strokeNewColor = 0
        set(value) {
            field = value
            newPaint.color = value
            invalidate()
        }

    fun getPreviousAndNewSections(): Int = previousSections + newSections

    /** Whether any new vote is chosen. */
    fun hasSelectedNewVotes(): Boolean = newSections > 0

    /** Whether another new vote fits in the total. */
    fun canAddNewVote(): Boolean = previousSections + newSections < totalSections

    /** Whether a new vote can be taken back. */
    fun canRemoveNewVote(): Boolean = newSections > minimumNewSections

    init {
        val attrsArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.septetAttrIds, 0, 0)
        totalSections = attrsArray.getInt(
            fi.welnevik.R.styleable.septetAttrIds_totalSections,
            0
        )
        strokeWidth = attrsArray.getDimension(
            fi.welnevik.R.styleable.septetAttrIds_sectionStrokeWidth,
            context.dpToPx(6).toFloat()
        )
        sectionGap = attrsArray.getInt(
            fi.welnevik.R.styleable.septetAttrIds_sectionGap,
            8
        )

        strokeTotalColor = attrsArray.getColor(
            fi.welnevik.R.styleable.septetAttrIds_strokeTotalColor,
            Color.GRAY
        )
        strokePreviousColor = attrsArray.getColor(
            fi.welnevik.R.styleable.septetAttrIds_strokePreviousColor,
            Color.DKGRAY
        )
        strokeNewColor = attrsArray.getColor(
            fi.welnevik.R.styleable.septetAttrIds_strokeNewColor,
            Color.WHITE
        )

        minimumNewSections = attrsArray.getInt(
            fi.welnevik.R.styleable.septetAttrIds_minimumNewSections,
            0
        )

        // The color setters above already set each paint's color, but strokeWidth, style, cap and
        // anti-aliasing are applied only here.
        updatePaints()
    }

    private fun updatePaints() {
        totalPaint.apply {
            strokeCap = Paint.Cap.SQUARE
            color = strokeTotalColor
            isAntiAlias = true
            strokeWidth = this@RoundedSectionProgressBar.strokeWidth
            style = Paint.Style.STROKE
        }
        previousPaint.apply {
            strokeCap = Paint.Cap.SQUARE
            color = strokePreviousColor
            isAntiAlias = true
            strokeWidth = this@RoundedSectionProgressBar.strokeWidth
            style = Paint.Style.STROKE
        }
        newPaint.apply {
            strokeCap = Paint.Cap.SQUARE
            color = strokeNewColor
            isAntiAlias = true
            strokeWidth = this@RoundedSectionProgressBar.strokeWidth
            style = Paint.Style.STROKE
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        var sectionGap = this.sectionGap
        // A single section gets no gap, so it closes into a full circle.
        if (totalSections == 1) {
            sectionGap = 0
        }

        // With 4 sections and a gap of 8, sweep is 82 degrees and section 1 starts at 90 - 90 + 4
        // = 4 degrees; the integer division sectionGap / 2 drops the half degree for odd gaps.
        val sweep = 360F / totalSections - sectionGap
        for (index in 0 until totalSections) {
            // Sections start at the top of the circle and are separated by sectionGap degrees
            val startAngle = (sectionGap + sweep) * index + -90F + sectionGap / 2

            // Branches are checked in order, so with 1 previous and 2 new out of 4, index 0 uses
            // previousPaint, indexes 1 and 2 use newPaint, and index 3 uses totalPaint.
            when {
                index < previousSections ->
                    canvas?.drawArc(
                        bounds,
                        startAngle,
                        sweep,
                        false,
                        previousPaint
                    )
                index < previousSections + newSections ->
                    canvas?.drawArc(
                        bounds,
                        startAngle,
                        sweep,
                        false,
                        newPaint
                    )
                else ->
                    canvas?.drawArc(
                        bounds,
                        startAngle,
                        sweep,
                        false,
                        totalPaint
                    )
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Arcs are inscribed in this padded rectangle; because strokes are centered on the path,
        // half of strokeWidth falls outside it, into the padding.
        bounds = RectF(
            paddingLeft.toFloat(),
            paddingTop.toFloat(),
            (measuredWidth - paddingRight).toFloat(),
            (measuredHeight - paddingBottom).toFloat()
        )
    }

    fun setHighlight(isHighlight: Boolean) {
        // Rebuilds all three paints from the current colors and strokeWidth.
        updatePaints()
    }
}
