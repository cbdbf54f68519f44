package fi.welnevik.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.Toolbar

/**
 * Toolbar that never consumes touch events, so they reach the views behind it
 */
class PassThroughToolbar(context: Context, attributeSet: AttributeSet?) : Toolbar(context, attributeSet) {

    /**
     * Touches that no child consumes are reported unhandled and go to the views underneath.
     */
    override fun onTouchEvent(ev: MotionEvent?) = false
}
