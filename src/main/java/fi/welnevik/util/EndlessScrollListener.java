package fi.welnevik.util;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page once the list is scrolled to within a few items of its end; no further page is asked for
 * until the subclass calls {@link #finishLoading()} after appending the one it loaded.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    /** Items left below the last visible one when the next page is asked for. */
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private final RecyclerView.Adapter<?> adapter;
    private int currentPage;
    private boolean loading;

    public EndlessScrollListener(LinearLayoutManager layoutManager, RecyclerView.Adapter<?> adapter, int startPage) {
        this.layoutManager = layoutManager;
        this.adapter = adapter;
        this.currentPage = startPage;
    }

    /** Loads page number page (the first page loaded here is startPage + 1); totalItemsCount items are listed. */
    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    /** The asked-for page has been appended (or failed): the next scroll to the end may ask for another. */
    public void finishLoading() {
        loading = false;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
        int totalItemCount = adapter.getItemCount();
        int lastVisible = layoutManager.findLastVisibleItemPosition();
        if (!loading && totalItemCount > 0 && lastVisible + VISIBLE_THRESHOLD >= totalItemCount) {
            loading = true;
            currentPage++;
            onLoadMore(currentPage, totalItemCount, view);
        }
    }
}
