/*
 * Linear layout manager that forces the layout params it creates to a square of the size passed by
 * a subclass. Params from generateDefaultLayoutParams or generateLayoutParams get both width and
 * height set. checkLayoutParams rejects params whose width differs, so RecyclerView regenerates
 * them through generateLayoutParams.
 */
package fi.welnevik.util;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FixedSizeLinearLayoutManager extends LinearLayoutManager {
    private int fixedSize;

    private int getFixedSize() {
        return Math.round(fixedSize);
    }

    private RecyclerView.LayoutParams applyFixedSize(RecyclerView.LayoutParams params) {
        // Both dimensions get the same value, so a size of 200 gives a 200 by 200 item.
        params.height = params.width = getFixedSize();

        return params;
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return super.checkLayoutParams(lp) && (lp.width == getFixedSize());
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return applyFixedSize(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return applyFixedSize(super.generateLayoutParams(lp));
    }

    /**
     * Protected, so instances come only from subclasses, each giving the size of its items.
     */
    protected FixedSizeLinearLayoutManager(int fixedSize) {
        super(null);
        this.fixedSize = fixedSize;
    }
}
