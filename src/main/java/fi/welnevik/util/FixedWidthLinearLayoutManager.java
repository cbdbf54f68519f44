/*
 * Linear layout manager, horizontal unless another orientation is given, that sets the width of
 * every item's layout params to a fixed value. The value is read from a dimension resource and can
 * be changed later through setItemWidth. checkLayoutParams rejects params of any other width, so
 * RecyclerView passes them through generateLayoutParams, which applies the current width; the
 * height is left as it was.
 */
package fi.welnevik.util;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fi.welnevik.R;

public class FixedWidthLinearLayoutManager extends LinearLayoutManager {
    private int itemWidth;

    public FixedWidthLinearLayoutManager(Context context, boolean reverseLayout) {
        this(context, reverseLayout, LinearLayoutManager.HORIZONTAL);
    }

    public FixedWidthLinearLayoutManager(Context context, boolean reverseLayout, int orientation) {
        super(context, orientation, reverseLayout);

        this.itemWidth = context.getResources().getDimensionPixelSize(R.dimen.widget_list_item_horizontal_width);
    }

    private int getItemWidth() {
        return Math.round(itemWidth);
    }

    private RecyclerView.LayoutParams applyItemWidth(RecyclerView.LayoutParams params) {
        params.width = getItemWidth();

        return params;
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return super.checkLayoutParams(lp) && (lp.width == getItemWidth());
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return applyItemWidth(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return applyItemWidth(super.generateLayoutParams(lp));
    }

    /**
     * Items already laid out keep their old width until RecyclerView next checks or regenerates
     * their params.
     */
    public void setItemWidth(int width) {
        itemWidth = width;
    }
}
