/*
 * An ArrayAdapter whose getView reuses or inflates the given layout and fills in title, subtitle,
 * image and progress bar for each video. isEnabled and the alpha set in getView both follow
 * isPlayable, so the rows that are dimmed are the same ones the list won't let be picked.
 */
package fi.welnevik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;

import java.util.List;

import fi.welnevik.R;
import fi.welnevik.domain.Image;
import fi.welnevik.domain.ImageList;
import fi.welnevik.domain.User;
import fi.welnevik.domain.Video;
import fi.welnevik.domain.ViewingHistoryAll;

/**
 * The player's drawer of related videos or episodes: image, title, subtitle and how much is
 * watched. A signed-in viewer sees the progress from the viewing history; in a continuous
 * category (a channel's programmes) the first item shows the playing one's progress. Unplayable
 * videos are dimmed and can't be picked.
 */
public class RelatedVideosAdapter extends ArrayAdapter<Video> {

    private final int layout;
    @Nullable private final User user;
    private final boolean continuous;
    private final float currentProgress;

    /**
     * currentProgress is read only for the first row, and only when continuous is true.
     */
    public RelatedVideosAdapter(Context context, @Nullable User user, int layout, List<Video> videos,
                                boolean continuous, float currentProgress) {
        super(context, layout, videos);
        this.layout = layout;
        this.user = user;
        this.continuous = continuous;
        this.currentProgress = currentProgress;
    }

    @Override
    public boolean isEnabled(int position) {
        Video video = getItem(position);
        // A null item counts as not enabled.
        return video != null && video.isPlayable();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        Video video = getItem(position);
        if (video == null) {
            return view;
        }
        ((TextView) view.findViewById(R.id.drawer_item_title)).setText(video.getTitle());
        ((TextView) view.findViewById(R.id.drawer_item_subtitle)).setText(video.getSubtitle());
        view.setAlpha(video.isPlayable() ? 1f : 0.5f);

        ImageView image = view.findViewById(R.id.drawer_item_image);
        // The image is picked for the size of the image view's layout params; a video with no
        // image list gets none.
        Image found = video.getImages() == null ? null : ImageList.findImage(video.getImages(),
                image.getLayoutParams().width, image.getLayoutParams().height);
        if (found != null) {
            Glide.with(getContext()).load(found.getUrl()).into(image);
        } else {
            // Clearing cancels any Glide load still pending on a reused view, so an earlier row's
            // image can't land after the view is emptied.
            Glide.with(getContext()).clear(image);
            image.setImageDrawable(null);
        }

        ProgressBar progress = view.findViewById(R.id.drawer_item_progress);
        // -1 means no known progress, which hides the bar.
        float watched = -1;
        // In a continuous category the first row takes the progress passed in, even when no user
        // is signed in.
        if (continuous && position == 0) {
            watched = currentProgress;
        } else if (user != null) {
            ViewingHistoryAll history = video.getViewingHistory();
            if (history != null && history.hasProgress()) {
                watched = history.getProgress();
            }
        }
        progress.setVisibility(watched >= 0 ? View.VISIBLE : View.GONE);
        // watched is a fraction of the bar's max: with max 100, 0.37 sets 37. The hidden -1 is
        // clamped to 0, so a reused bar is reset.
        progress.setProgress(Math.round(Math.max(0f, watched) * progress.getMax()));
        return view;
    }
}
