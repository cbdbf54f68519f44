/*
 * ListView that intercepts a touch move from its child views only when the drag runs along an axis
 * the list can scroll. Down events record the active pointer and its start point. Move events
 * measure the offset from that point and intercept only when it passes the touch slop along a
 * scrollable axis and the ListView's own check agrees. requestDisallowInterceptTouchEvent ignores
 * children's requests, so they cannot switch this check off.
 */
package fi.welnevik;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

import androidx.annotation.Nullable;

public class BetterListView extends ListView {

    private int touchSlop;
    private int downX, downY;
    private int totalDeltaX, totalDeltaY;

    /** Pointer to drag with **/
    private int activePointerId = -1;

    public BetterListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BetterListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // System touch slop in pixels, scaled for the display; an offset must exceed it before a
        // move can be intercepted.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = e.getActionMasked();
        final int actionIndex = e.getActionIndex();

        boolean interceptTouch = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                // A second finger going down also becomes the active pointer and resets the start
                // point.
                activePointerId = e.getPointerId(actionIndex);
                // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 10.6
                // becomes 11.
                downX = (int)(e.getX(actionIndex) + 0.5f);
                downY = (int)(e.getY(actionIndex) + 0.5f);
                totalDeltaX = 0;
                totalDeltaY = 0;

                interceptTouch = super.onInterceptTouchEvent(e);
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // If the active pointer is no longer part of this event, the move is not
                // intercepted.
                final int index = e.findPointerIndex(activePointerId);
                if (index < 0) {
                    return false;
                }

                final int x = (int)(e.getX(index) + 0.5f);
                final int y = (int)(e.getY(index) + 0.5f);
                // Offsets are measured from the down point, not from the last move, so dx and dy
                // keep growing over a drag.
                int dx = Math.abs(x - downX);
                int dy = Math.abs(y - downY);
                totalDeltaX += dx;
                totalDeltaY += dy;

                // An axis counts as scrollable if the list can scroll in either direction along
                // it.
                boolean canScrollHorizontally = canScrollHorizontally(-1) || canScrollHorizontally(1);
                boolean canScrollVertically = canScrollVertically(-1) || canScrollVertically(1);

                // Intercept when movement along a scrollable axis exceeds the touch slop and
                // either outweighs the other axis's offset or both axes can scroll.
                boolean canScrollStraight = (canScrollHorizontally && dx > touchSlop && (dx >= dy || canScrollVertically))
                        || (canScrollVertically && dy > touchSlop && (dy >= dx || canScrollHorizontally));

                // Worked example for a list that scrolls only vertically, with a slop of 8. With
                // dx 3 and dy 12 the move is intercepted, because 12 > 8 and 12 >= 3. With dx 20
                // and dy 12 it is not, since the horizontal axis cannot scroll and 12 < 20.
                interceptTouch = canScrollStraight && super.onInterceptTouchEvent(e);
                break;
            }
            default:
                interceptTouch = super.onInterceptTouchEvent(e);
                break;
        }

        return interceptTouch;
    }

    /**
     * Left empty so that children's disallow requests are dropped and this list keeps deciding
     * interception itself.
     */
    @Override public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
