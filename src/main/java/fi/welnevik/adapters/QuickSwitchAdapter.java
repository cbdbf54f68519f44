/*
 * Keeps its own copy of the switchable videos and the id of the selected one. setVideos and
 * selectVideo change that state and redraw every row, and onBindViewHolder marks the row whose id
 * matches. A tap pushes the row's id into a subject that callers read through itemSelections.
 * Selection is kept by id rather than by position, so the mark stays with its video when the list
 * changes.
 */
package fi.welnevik.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import fi.welnevik.domain.Video;
import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The videos a player can switch to (cameras, episodes, channels) as a row of titles, the playing
 * one selected; a tap emits the video's id on {@link #itemSelections()}.
 */
public class QuickSwitchAdapter extends RecyclerView.Adapter<QuickSwitchAdapter.ViewHolder> {

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(TextView view) {
            super(view);
        }
    }

    private final List<Video> videos = new ArrayList<>();
    private final PublishSubject<Long> selections = PublishSubject.create();
    /**
     * -1 means no video is selected until setVideos or selectVideo sets one.
     */
    private long selectedVideoId = -1;

    /** The list to offer, with the playing video selected. */
    public void setVideos(@Nullable Video current, List<Video> videos) {
        this.videos.clear();
        // The videos are copied in, so later changes to the caller's list don't show here until
        // setVideos runs again.
        this.videos.addAll(videos);
        selectedVideoId = current != null ? current.getId() : -1;
        notifyDataSetChanged();
    }

    public List<Video> getVideos() {
        // Returns a copy, so callers can't change the rows behind the adapter's back.
        return new ArrayList<>(videos);
    }

    public void selectVideo(long videoId) {
        // The id isn't checked against the list; an id that no row has leaves every row
        // unselected.
        selectedVideoId = videoId;
        notifyDataSetChanged();
    }

    @Nullable
    public Video findVideo(long videoId) {
        for (Video video : videos) {
            // Null entries are skipped, and the first match wins if ids repeat.
            if (video != null && video.getId() == videoId) {
                return video;
            }
        }
        return null;
    }

    public Observable<Long> itemSelections() {
        return selections.asObservable();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Video video = videos.get(position);
        TextView view = (TextView) holder.itemView;
        view.setText(video.getTitle());
        view.setSelected(video.getId() == selectedVideoId);
        // The listener keeps the video bound at this moment, so a tap emits the id of the row's
        // last binding.
        view.setOnClickListener((View v) -> selections.onNext(video.getId()));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }
}
