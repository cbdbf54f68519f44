/*
 * A WebView that shares vertical touch drags with a nested scrolling parent, letting the parent
 * act before and after the WebView scrolls itself. Every NestedScrollingChild method delegates to
 * a NestedScrollingChildHelper with type 0, the touch type. onTouchEvent works on a copy of each
 * event that is shifted by the offset the parent has caused so far. It starts a nested scroll on
 * down, dispatches pre-scroll and scroll on each move, and stops on up or cancel, keeping
 * lastMotionY and nestedScrollOffsetY between events.
 */
package se.tv4.tv4play.ui.common.widgets.web;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

/**
 * A WebView that implements NestedScrollingChild and passes its vertical touch scrolling
 * on to a nested scrolling parent, so it can be used inside e.g. a CoordinatorLayout.
 */
public class NestedWebView extends WebView implements NestedScrollingChild {

    /**
     * Out-parameter for how far the view moved in its window during a dispatch. Index 1 holds the
     * y shift, and the same array serves both dispatches of a move.
     */
    public final int[] scrollOffset = new int[2];

    /**
     * Out-parameter for the distance the parent consumed during pre-scroll. Only index 1 is read.
     */
    public final int[] scrollConsumed = new int[2];
    /**
     * Sum of the y shifts the parent caused since the last ACTION_DOWN. It is added to each event
     * so that the WebView sees coordinates as if the view had not moved.
     */
    public int nestedScrollOffsetY;
    public final NestedScrollingChildHelper childHelper;
    /**
     * Y of the previous touch in unshifted coordinates, corrected after each parent shift.
     */
    public int lastMotionY;

    public NestedWebView(final Context context, final AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public NestedWebView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The helper is created before setNestedScrollingEnabled because that method delegates to
        // it.
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public final boolean dispatchNestedFling(final float velocityX,
                                             final float velocityY, final boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public final boolean dispatchNestedPreFling(final float velocityX, final float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public final boolean dispatchNestedPreScroll(final int dx, final int dy, final int[] consumed,
                                                 final int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, 0);
    }

    @Override
    public final boolean dispatchNestedScroll(final int dxConsumed, final int dyConsumed,
                                              final int dxUnconsumed, final int dyUnconsumed, final int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, 0);
    }

    @Override
    public final boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent(0);
    }

    @Override
    public final boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent ev) {
        // Works on a copy so the caller's event is never moved. The copy is recycled before
        // returning.
        final MotionEvent trackedEv = MotionEvent.obtain(ev);
        boolean returnValue = false;

        final int action = trackedEv.getActionMasked();

        // A new gesture starts with no parent offset.
        if (action == MotionEvent.ACTION_DOWN) {
            nestedScrollOffsetY = 0;
        }

        // Read before the offset is applied, so eventY stays in the view's own coordinates.
        final int eventY = (int) trackedEv.getY();
        trackedEv.offsetLocation(0, nestedScrollOffsetY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                returnValue = super.onTouchEvent(trackedEv);
                lastMotionY = eventY;
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive deltaY means the finger moved up. For example, lastMotionY 500 and
                // eventY 480 give deltaY 20.
                int deltaY = lastMotionY - eventY;
                // NestedPreScroll
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    // Suppose the parent consumes 15 of 20 and scrollOffset[1] is -15. Then deltaY
                    // becomes 5 and lastMotionY becomes 495. The event is shifted by +15 and
                    // nestedScrollOffsetY drops by 15.
                    deltaY -= scrollConsumed[1];
                    lastMotionY = eventY - scrollOffset[1];
                    trackedEv.offsetLocation(0, -scrollOffset[1]);
                    nestedScrollOffsetY += scrollOffset[1];
                }

                returnValue = super.onTouchEvent(trackedEv);

                // NestedScroll
                if (dispatchNestedScroll(0, scrollOffset[1], 0, deltaY, scrollOffset)) {

                    // Any shift the parent reports after the scroll dispatch is applied to the
                    // event, the running offset and lastMotionY, the same way as after pre-scroll.
                    trackedEv.offsetLocation(0, scrollOffset[1]);
                    nestedScrollOffsetY += scrollOffset[1];
                    lastMotionY -= scrollOffset[1];
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                returnValue = super.onTouchEvent(trackedEv);
                // The WebView finishes the gesture first, then the parent is told the nested
                // scroll has ended.
                stopNestedScroll();
                break;
            default:
                break;
        }

        trackedEv.recycle();
        return returnValue;
    }

    @Override
    public void setNestedScrollingEnabled(final boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public final boolean startNestedScroll(final int axes) {
        return childHelper.startNestedScroll(axes, 0);
    }

    @Override
    public final void stopNestedScroll() {
        childHelper.stopNestedScroll(0);
    }
}
