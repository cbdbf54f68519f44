package fi.welnevik.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import fi.welnevik.domain.ContentObject;
import fi.welnevik.domain.Paging;

/**
 * A paged list of content: the first page is set, later pages are appended as the list scrolls.
 * Rows are tiles, or list rows when the subclass shows a list.
 */
public abstract class BaseContentAdapter<T extends ContentObject, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener<VH> {
        void onItemClick(VH holder);
    }

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LIST = 1;

    protected final List<T> items = new ArrayList<>();
    @Nullable protected FragmentActivity contentActivity;
    @Nullable protected OnItemClickListener<VH> itemClickListener;
    private boolean listLayout;
    private int missingFromLastPage;

    public abstract VH createListViewHolder(ViewGroup parent, int viewType);

    public abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    /** Clears what a reused holder shows of its previous item. */
    public abstract void recycleViewHolder(VH vh);

    protected abstract void bindItem(VH holder, T item);

    protected void setListLayout(boolean listLayout) {
        this.listLayout = listLayout;
    }

    public void setActivity(@Nullable FragmentActivity activity) {
        this.contentActivity = activity;
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener<VH> listener) {
        this.itemClickListener = listener;
    }

    /** Shows the paging's first page in place of what was shown. */
    @SuppressWarnings("unchecked")
    public void setPaging(Paging paging) {
        items.clear();
        if (paging.getResult() != null) {
            items.addAll((List<T>) paging.getResult());
        }
    }

    public void addItems(List<T> newItems) {
        items.addAll(newItems);
    }

    /**
     * How many items the page loaded last fell short of a full page: above 0, that page was the
     * last one.
     */
    public void setLimit(int missingFromLastPage) {
        this.missingFromLastPage = missingFromLastPage;
    }

    public boolean hasMorePages() {
        return missingFromLastPage <= 0;
    }

    public void clear() {
        items.clear();
    }

    @Nullable
    public T getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** Drops the items with this id. */
    public void removeItem(long id) {
        Iterator<T> it = items.iterator();
        while (it.hasNext()) {
            if (it.next().getId() == id) {
                it.remove();
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return listLayout ? VIEW_TYPE_LIST : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == VIEW_TYPE_LIST
                ? createListViewHolder(parent, viewType)
                : createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        bindItem(holder, items.get(position));
    }

    @Override
    public void onViewRecycled(@NonNull VH holder) {
        recycleViewHolder(holder);
        super.onViewRecycled(holder);
    }
}
