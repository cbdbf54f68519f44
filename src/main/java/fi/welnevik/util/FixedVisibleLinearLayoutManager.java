/*
 * Linear layout manager that sizes each item along its scroll axis so that visibleCount items fill
 * the container, leaving the other dimension as the params had it. The size is recomputed on every
 * params call from the current width or height. checkLayoutParams rejects mismatched params, so
 * RecyclerView regenerates them after the container is resized.
 */
package fi.welnevik.util;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FixedVisibleLinearLayoutManager extends LinearLayoutManager {
    private int visibleCount;

    private int computeItemSize() {
        // A horizontal list 1000 pixels wide with visibleCount 3 gives round(333.33) = 333.
        return Math.round(((float) ((getOrientation() == HORIZONTAL) ? getWidth() : getHeight())) / visibleCount);
    }

    private RecyclerView.LayoutParams applyItemSize(RecyclerView.LayoutParams params) {
        int size = computeItemSize();

        if (getOrientation() == HORIZONTAL) {
            params.width = size;

        } else {
            params.height = size;
        }

        return params;
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return super.checkLayoutParams(lp) && (((getOrientation() == HORIZONTAL) ? lp.width : lp.height) == computeItemSize());
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return applyItemSize(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return applyItemSize(super.generateLayoutParams(lp));
    }

    protected FixedVisibleLinearLayoutManager(int visibleCount) {
        super(null);
        this.visibleCount = visibleCount;
    }
}
