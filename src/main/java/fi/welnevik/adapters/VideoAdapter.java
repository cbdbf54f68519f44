package fi.welnevik.adapters;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter of videos whose list follows the video being played: the adapter asks its listener,
 * the list that shows it, to scroll to that video.
 */
public abstract class VideoAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface VideoAdapterListener {
        void smoothScrollToPosition(int position);
    }

    @Nullable
    private VideoAdapterListener listener;

    public void setListener(@Nullable VideoAdapterListener listener) {
        this.listener = listener;
    }

}
