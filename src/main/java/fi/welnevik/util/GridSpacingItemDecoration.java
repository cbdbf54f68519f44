package fi.welnevik.util;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the cells of a grid of spanCount columns; with the edge included the outer cells get the
 * same spacing on their outer side. The first headerCount items (headers across the grid) get none.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final int spanCount;
    private final int headerCount;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spacing, int spanCount) {
        this(spacing, spanCount, 0);
    }

    public GridSpacingItemDecoration(int spacing, int spanCount, int headerCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.headerCount = headerCount;
    }

    public void setIncludeEdge(boolean includeEdge) {
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view) - headerCount;
        if (position < 0) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int column = position % spanCount;
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
