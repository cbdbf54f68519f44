/*
 * Fills one news row from a curated item and its video. The item's own title and subtitle win over
 * the video's, and the theme decides whether the subtitle and the duration show. A tap goes to the
 * listener first, then to direct play for themes that ask for it, and otherwise opens the video
 * page. recycle undoes the image load and the click so that the holder can be reused.
 */
package fi.welnevik.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import fi.welnevik.R;
import fi.welnevik.domain.CuratedContent.CuratedTheme;
import fi.welnevik.domain.CuratedItem;
import fi.welnevik.domain.ImageList;
import fi.welnevik.domain.Video;
import fi.welnevik.util.UriScheme;

/**
 * A news video row: image, title, the subtitle in the title-and-subtitle theme, and when it was
 * broadcast with its length (the length left out in the no-duration theme). A tap goes to the
 * listener, else plays the video (news themes) or opens it.
 */
public class NewsListViewHolder extends RecyclerView.ViewHolder {
    private final ImageView image;
    private final TextView title;
    private final TextView subtitle;
    private final TextView time;

    public NewsListViewHolder(@NonNull View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.news_image);
        title = itemView.findViewById(R.id.news_title);
        subtitle = itemView.findViewById(R.id.news_subtitle);
        time = itemView.findViewById(R.id.news_time);
    }

    public void bind(CuratedItem item, Video video, FragmentActivity activity, CuratedTheme theme,
            @Nullable ChannelClickListener listener) {
        // A null or empty item title falls back to the video's title.
        title.setText(item.title != null && !item.title.isEmpty() ? item.title : video.getTitle());

        String subtitleText = item.subtitle != null && !item.subtitle.isEmpty() ? item.subtitle : video.getSubtitle();
        // Every other theme hides the subtitle with GONE, so it takes no space.
        boolean showSubtitle = theme == CuratedTheme.UUTISET_TITLE_AND_SUBTITLE && subtitleText != null;
        subtitle.setText(showSubtitle ? subtitleText : "");
        subtitle.setVisibility(showSubtitle ? View.VISIBLE : View.GONE);

        // A broadcast time renders day, month and time, for example "5.3. 18:30"; without one the
        // text is empty.
        String broadcast = video.getLiveBroadcastTime() != null ? video.getLiveBroadcastTime().toString("d.M. HH:mm") : "";
        String duration = theme == CuratedTheme.UUTISET_NO_ASSET_DURATION ? null : video.getHumanDuration();
        // With no duration, only the broadcast time shows; otherwise the string resource combines
        // the two.
        time.setText(duration == null || duration.isEmpty() ? broadcast
                : activity.getString(R.string.news__broadcast_details, broadcast, duration));

        Glide.with(activity)
                .load(new ImageList(item.getImages()))
                .placeholder(R.drawable.image_placeholder)
                .into(image);

        // A null theme counts as not playing directly, so the video page opens.
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onChannelClicked(video);
            } else if (theme != null && theme.isPlayVideoDirectly()) {
                UriScheme.playVideoAsset(activity, video.getId());
            } else {
                UriScheme.openUri(activity, UriScheme.buildVideoUri(video));
            }
        });
    }

    /** Drops the image load and the click of the previous item. */
    public void recycle() {
        // Clearing cancels a pending load, so the previous item's image cannot land in the reused
        // row.
        Glide.with(image).clear(image);
        itemView.setOnClickListener(null);
    }
}
