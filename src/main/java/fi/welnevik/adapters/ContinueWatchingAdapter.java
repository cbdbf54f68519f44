/*
 * Turns a page of progress items into video tiles and keeps each item's viewing history by video
 * id, so that bindItem can draw how much of that video was watched. Every setPaging call rebuilds
 * both the history map and the tile list, so the history always matches the page last given. A
 * tile shows its progress bar only when progress is enabled and the history has a positive total
 * time.
 */
package fi.welnevik.adapters;

import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.welnevik.R;
import fi.welnevik.domain.ProgressItem;
import fi.welnevik.domain.ProgressPaging;
import fi.welnevik.domain.User;
import fi.welnevik.domain.VideoObject;
import fi.welnevik.domain.ViewingHistoryAll;

/**
 * The videos the user has started, as tiles with how much of each was watched; the tile's click
 * view hands the tile to the click listener (which removes it from the history).
 */
public class ContinueWatchingAdapter extends ItemListAdapter {
    /**
     * Filled by setPaging. A later item with the same video id replaces an earlier item's entry,
     * and an item without history adds no entry.
     */
    private final Map<Long, ViewingHistoryAll> historyById = new HashMap<>();
    private boolean showProgress;

    public ContinueWatchingAdapter(FragmentActivity activity, ItemWidth itemWidth, String title) {
        super(activity, itemWidth, title);
    }

    /** Shows the page's videos; with showProgress, each with the share of it watched. */
    public void setPaging(ProgressPaging paging, User user, boolean showProgress) {
        this.user = user;
        this.showProgress = showProgress;
        // Emptied first so that videos left out of the new page keep no history from the old one.
        historyById.clear();
        List<VideoObject> videos = new ArrayList<>();
        // A null result leaves the list empty, so the adapter ends up with no tiles.
        if (paging.getResult() != null) {
            for (ProgressItem item : paging.getResult()) {
                VideoObject video = VideoObject.getObject(item.getAsset());
                videos.add(video);
                if (item.getViewingHistoryItem() != null) {
                    historyById.put(video.getId(), item.getViewingHistoryItem());
                }
            }
        }
        clear();
        addItems(videos);
    }

    @Override
    protected void bindItem(ItemViewHolder holder, VideoObject item) {
        holder.bindContent(activity, item);
        ProgressBar progressBar = holder.itemView.findViewById(R.id.watch_progress);
        if (progressBar != null) {
            ViewingHistoryAll history = historyById.get(item.getId());
            // A zero total time hides the bar rather than giving it a maximum of 0. For example, a
            // total time of 3600 and a resume position of 1200 leave the bar a third full.
            boolean shown = showProgress && history != null && history.totalTime > 0;
            progressBar.setVisibility(shown ? View.VISIBLE : View.GONE);
            if (shown) {
                progressBar.setMax((int) history.totalTime);
                progressBar.setProgress((int) history.getResumePosition());
            }
        }
        // The listener is read at click time, so one set after binding still gets the click; with
        // none set, the tap does nothing.
        holder.clickView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(holder);
            }
        });
    }
}
