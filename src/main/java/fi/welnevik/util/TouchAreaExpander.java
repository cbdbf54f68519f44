/*
 * A touch delegate set on a parent view that sends each gesture to the first registered control
 * whose widened bounds contain the down event. expandTouchArea stores each control and its margins
 * in two parallel lists. onTouchEvent chooses the control on ACTION_DOWN and passes that event and
 * the rest of the gesture to a plain TouchDelegate built for it. On up or cancel it forgets the
 * choice.
 */
package fi.welnevik.util;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import androidx.annotation.DimenRes;

import java.util.ArrayList;
import java.util.List;

/**
 * A touch delegate of a container that gives several of its small controls a larger touch area: a touch that
 * lands within a control's bounds widened by the given margins goes to that control.
 */
public class TouchAreaExpander extends TouchDelegate {
    private final View parent;
    /**
     * Index i of targets matches index i of margins. Registration order decides which control wins
     * where widened areas overlap.
     */
    private final List<View> targets = new ArrayList<>();
    private final List<int[]> margins = new ArrayList<>();
    private TouchDelegate current;

    public TouchAreaExpander(View parent) {
        // The superclass gets an empty rect because its own bounds are never used; onTouchEvent is
        // fully overridden.
        super(new Rect(), parent);
        this.parent = parent;
    }

    /** Widens target's touch area by the given dimensions on its left, top, right and bottom. */
    public void expandTouchArea(View target, @DimenRes int left, @DimenRes int top, @DimenRes int right,
                                @DimenRes int bottom) {
        targets.add(target);
        // Dimensions are turned into pixels once, when the control is registered.
        margins.add(new int[]{px(left), px(top), px(right), px(bottom)});
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A control is chosen only on a down event; later events of the gesture go to that choice.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            current = null;
            for (int i = 0; i < targets.size(); i++) {
                View target = targets.get(i);
                // Hidden, disabled or detached controls are skipped, so they never take touches
                // from a control behind them.
                if (target.getVisibility() != View.VISIBLE || !target.isEnabled() || target.getParent() == null) {
                    continue;
                }
                int[] at = new int[2];
                int[] origin = new int[2];
                target.getLocationInWindow(at);
                parent.getLocationInWindow(origin);
                // Window positions are subtracted because the parent receives events in its own
                // coordinates. For example, a target at window (120, 300) under a parent at (100,
                // 200) gets left 20 and top 100.
                int left = at[0] - origin[0];
                int top = at[1] - origin[1];
                Rect bounds = new Rect(left, top, left + target.getWidth(), top + target.getHeight());
                int[] m = margins.get(i);
                // For a 40 × 40 target at (20, 100) with 8 px margins on every side, the bounds
                // become (12, 92) to (68, 148).
                bounds.set(bounds.left - m[0], bounds.top - m[1], bounds.right + m[2], bounds.bottom + m[3]);
                if (bounds.contains((int) event.getX(), (int) event.getY())) {
                    // The plain TouchDelegate translates the event to the target and applies the
                    // touch slop on moves.
                    current = new TouchDelegate(bounds, target);
                    break;
                }
            }
        }
        // A gesture whose down missed every control, and events arriving before any down, are
        // reported as not handled.
        boolean handled = current != null && current.onTouchEvent(event);
        int action = event.getActionMasked();
        // The choice is cleared only after the up or cancel has been passed on, so the control
        // still sees the gesture end.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            current = null;
        }
        return handled;
    }

    private int px(@DimenRes int dimen) {
        return parent.getResources().getDimensionPixelSize(dimen);
    }
}
