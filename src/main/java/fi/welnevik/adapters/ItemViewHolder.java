/*
 * Looks up each view of a tile once, in the constructor; optional views stay null when the
 * inflated layout lacks them. bindContent fills the title, the subtitle and the image from a
 * content object. getContentViews collects the present content views into one list.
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

import java.util.ArrayList;
import java.util.List;

import fi.welnevik.R;
import fi.welnevik.TitleImageTextView;
import fi.welnevik.domain.ContentObject;
import fi.welnevik.domain.ImageList;

/**
 * The views of one content tile, looked up once. The tile layouts differ, so every view but the
 * title, the image and the poster may be absent (null).
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    /**
     * Never null: without a click_view in the layout, the whole tile takes clicks.
     */
    public final View clickView;
    /**
     * bindContent uses titleView and imageView without a null check, so any layout used with this
     * holder needs title_view and image_view.
     */
    public final TitleImageTextView titleView;
    public final ImageView imageView;
    public final View poster;
    @Nullable public final TextView textView;
    @Nullable public final View extraGroup;
    @Nullable public final TextView subtitleView;
    @Nullable public final View videoIcon;
    @Nullable public final TextView labelTop;
    @Nullable public final TextView labelMiddle;
    @Nullable public final TextView labelBottom;
    @Nullable public final View imagesContainer;
    @Nullable public final TextView ratingView;
    @Nullable public final TextView genreView;
    @Nullable public final View posterContainer;
    @Nullable public final TextView targetTitle;
    @Nullable public final TextView descriptionView;
    @Nullable public final TextView tileText;
    /** A web view or player embedded in the tile; detached and cleared when the tile is reused. */
    @Nullable public View embeddedContentView;

    public ItemViewHolder(@NonNull View itemView) {
        super(itemView);
        View click = itemView.findViewById(R.id.click_view);
        clickView = click != null ? click : itemView;
        titleView = itemView.findViewById(R.id.title_view);
        imageView = itemView.findViewById(R.id.image_view);
        poster = itemView.findViewById(R.id.poster);
        textView = itemView.findViewById(R.id.text_view);
        extraGroup = itemView.findViewById(R.id.extra_group);
        subtitleView = itemView.findViewById(R.id.subtitle_view);
        videoIcon = itemView.findViewById(R.id.video_icon);
        labelTop = itemView.findViewById(R.id.label_top);
        labelMiddle = itemView.findViewById(R.id.label_middle);
        labelBottom = itemView.findViewById(R.id.label_bottom);
        imagesContainer = itemView.findViewById(R.id.images_container);
        ratingView = itemView.findViewById(R.id.rating_view);
        genreView = itemView.findViewById(R.id.genre_view);
        posterContainer = itemView.findViewById(R.id.poster_container);
        targetTitle = itemView.findViewById(R.id.target_title);
        descriptionView = itemView.findViewById(R.id.description_view);
        tileText = itemView.findViewById(R.id.tile_text);
    }

    /** Shows the item's title (or title image), subtitle and image. */
    public void bindContent(FragmentActivity activity, ContentObject item) {
        // The title image is sized by percentage dimensions of the poster container when the
        // layout has one, and of the whole tile otherwise; the item's title is passed along with
        // them.
        titleView.bindWithDimens(item, posterContainer != null ? posterContainer : itemView,
                R.dimen.category_title_images_width_percent,
                R.dimen.category_title_images_height_percent, item.getTitle());
        // Layouts without a text view show no subtitle.
        if (textView != null) {
            textView.setText(item.getSubtitle());
        }
        // The load is tied to the activity's lifecycle. ImageList hands the item's images to
        // Glide, and the placeholder shows until the image arrives.
        Glide.with(activity)
                .load(new ImageList(item.getImages()))
                .placeholder(R.drawable.image_placeholder)
                .into(imageView);
    }

    /** The views that show the tile's content (absent ones left out). */
    public List<View> getContentViews() {
        List<View> views = new ArrayList<>();
        // The array's order becomes the list's order. The click view, image, text view, extra
        // group, poster container, tile text and embedded view are never included. For example, a
        // layout with only a title, a poster and an image gives a list of the title view and the
        // poster.
        for (View v : new View[]{titleView, subtitleView, poster, videoIcon, labelTop, labelMiddle,
                labelBottom, imagesContainer, ratingView, genreView, targetTitle, descriptionView}) {
            if (v != null) {
                views.add(v);
            }
        }
        return views;
    }
}
