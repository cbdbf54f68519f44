/*
 * Extends a RecyclerView so that it registers itself as listener on any VideoAdapter set on it.
 * Its item animator, after each finished animation, smooth-scrolls to pendingScrollPosition when
 * that is set and inside the adapter's range, then clears it.
 */
package fi.welnevik.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;

import fi.welnevik.adapters.VideoAdapter;

public class VideoRecyclerView extends BetterRecyclerView implements VideoAdapter.VideoAdapterListener {

    /**
     * -1 means no scroll is waiting.
     */
    private int pendingScrollPosition = -1;

    public VideoRecyclerView(final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setAdapter(final Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof VideoAdapter) {
            ((VideoAdapter)adapter).setListener(this);
        }
    }

    public VideoRecyclerView(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setItemAnimator(new DefaultItemAnimator() {
            @Override
            public void onAnimationFinished(final ViewHolder viewHolder) {
                super.onAnimationFinished(viewHolder);

                // The bounds check skips a target that no longer exists after the item count has
                // shrunk; the value stays set in that case.
                if (pendingScrollPosition != -1 && getAdapter() != null && pendingScrollPosition < getAdapter().getItemCount()) {
                    smoothScrollToPosition(pendingScrollPosition);
                    pendingScrollPosition = -1;
                }
            }
        });
    }
}
