/*
 * RecyclerView that decides for itself whether to take over a drag. It records the down point of
 * the most recent pointer. On each move it intercepts only when the distance along a direction it
 * can scroll exceeds the system touch slop, and that direction either dominates or the other one
 * can also scroll. It also ignores children's requests to stop intercepting, so a nested scrolling
 * child cannot block this decision.
 */
package fi.welnevik.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class BetterRecyclerView extends RecyclerView {
    private int touchSlop;
    /**
     * Holds -1 until the first down event sets a pointer id.
     */
    private int activePointerId = -1;
    private int downX;
    private int downY;
    private int totalDeltaX;
    private int totalDeltaY;

    public BetterRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        this.touchSlop = configuration.getScaledTouchSlop();
    }

    public BetterRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        this.touchSlop = configuration.getScaledTouchSlop();
    }

    /**
     * Because super is not called, neither this view nor its ancestors record a child's request.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Avoid forwarding this event.
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = e.getActionMasked();
        final int actionIndex = e.getActionIndex();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger going down becomes the tracked pointer and resets the origin.
                this.activePointerId = e.getPointerId(actionIndex);
                // Rounds to the nearest pixel by adding 0.5 before truncating, so 12.6 becomes 13.
                this.downX = (int)(e.getX(actionIndex) + 0.5f);
                this.downY = (int)(e.getY(actionIndex) + 0.5f);
                this.totalDeltaX = 0;
                this.totalDeltaY = 0;
                return super.onInterceptTouchEvent(e);

            case MotionEvent.ACTION_MOVE:
                int index = e.findPointerIndex(activePointerId);
                // The tracked pointer is absent from this event, so the drag is not taken.
                if (index < 0) {
                    return false;
                }

                final int x = (int)(e.getX(index) + 0.5f);
                final int y = (int)(e.getY(index) + 0.5f);
                // Distances are measured from the down point, not from the previous move.
                final int dx = Math.abs(x - this.downX);
                final int dy = Math.abs(y - this.downY);
                this.totalDeltaX += dx;
                this.totalDeltaY += dy;

                boolean horizontal = canScrollHorizontally(-1) || canScrollHorizontally(1);
                boolean vertical = canScrollVertically(-1) || canScrollVertically(1);

                // A horizontal drag wins when it passes the slop and is at least the vertical
                // movement. If the list also scrolls vertically, the slop alone is
                // enough.
                boolean checkingHorizontal = horizontal &&
                    dx > touchSlop && (dx >= dy || vertical);

                // Example with a slop of 8 in a list that scrolls only vertically: dx 10 and dy 9
                // do not intercept, because 9 is less than 10 and horizontal is false. dx 3 and dy
                // 9 do go on to super.
                boolean checkingVertical = vertical && dy > touchSlop && (
                    dy >= dx || horizontal);

                // Even when a direction qualifies, the base class still has the final say.
                return (checkingHorizontal || checkingVertical) &&
                    super.onInterceptTouchEvent(e);

            default:
                return super.onInterceptTouchEvent(e);
        }
    }
}
