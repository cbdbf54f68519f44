package fi.welnevik.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The page's vertical list of widgets. Each widget is a view built beforehand, so each row has its
 * own view type and its holder is never rebound with another widget.
 */
public class WidgetsAdapter extends RecyclerView.Adapter<WidgetsAdapter.WidgetViewHolder> {

    static class WidgetViewHolder extends RecyclerView.ViewHolder {
        WidgetViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    private final List<View> views;
    private final Runnable onWidgetAttached;

    /**
     * onWidgetAttached runs each time a widget comes into the list's window.
     */
    public WidgetsAdapter(List<View> views, Runnable onWidgetAttached) {
        this.views = new ArrayList<>(views);
        this.onWidgetAttached = onWidgetAttached;
    }

    @Nullable
    public View getItemView(int position) {
        return position >= 0 && position < views.size() ? views.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @NonNull
    @Override
    public WidgetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = views.get(viewType);
        // A widget kept from an earlier adapter is detached from its old list first.
        ViewParent oldParent = view.getParent();
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(view);
        }
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        WidgetViewHolder holder = new WidgetViewHolder(view);
        holder.setIsRecyclable(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull WidgetViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return views.size();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull WidgetViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.itemView instanceof WidgetLifecycle) {
            ((WidgetLifecycle) holder.itemView).resumeUpdates();
        }
        onWidgetAttached.run();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull WidgetViewHolder holder) {
        if (holder.itemView instanceof WidgetLifecycle) {
            ((WidgetLifecycle) holder.itemView).pauseUpdates();
        }
        super.onViewDetachedFromWindow(holder);
    }
}
