package fi.welnevik.customviews

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.max

class AutoEllipsizeTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private fun fitMaxLines(view: AutoEllipsizeTextView, height: Int) {
        // As many whole lines as fit into the height, but at least one
        val metrics = view.paint.fontMetrics
        // Example: top -20 and bottom 5 with multiplier 1.0 give 25 px per line, so an 80 px
        // height fits 3 lines.
        val maxLines = max(1, height / ((metrics.bottom - metrics.top) * view.lineSpacingMultiplier).toInt())
        view.maxLines = maxLines
        Log.d("MaxLTest", "Max lines: " + view.maxLines + " for height " + height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Update the line limit for the new height after the current layout pass
        val view = this
        post { fitMaxLines(view, h) }
    }
}
