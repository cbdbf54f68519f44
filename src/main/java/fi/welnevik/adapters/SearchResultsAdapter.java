/*
 * setItems flattens five lists into one items list, with a parallel kinds list recording which
 * click stream each position belongs to. The two lists are cleared and filled together, so their
 * indices always line up. onBindViewHolder fills a tile according to the item's class (promotion,
 * video, or otherwise category) and builds a uri for it. On a tap, the title goes to the stream
 * for the item's kind and to the history stream, and then the uri is opened.
 */
package fi.welnevik.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import fi.welnevik.R;
import fi.welnevik.domain.Category;
import fi.welnevik.domain.ImageList;
import fi.welnevik.domain.SearchPromo;
import fi.welnevik.domain.Video;
import fi.welnevik.util.UriScheme;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Search's tiles, in this order: the series found, the videos, the clips, the promotions and the
 * recommended series; as a grid or as list rows. A tap opens the item and hands its title to the
 * click stream of its kind, and every tap to the history stream.
 */
public class SearchResultsAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    /**
     * The kind only decides which click stream a tap reaches: found series, videos and clips all
     * share RESULT.
     */
    private enum Kind { RESULT, PROMOTION, RECOMMENDATION }

    private final FragmentActivity activity;
    private final boolean useGridLayout;
    /**
     * Mixes Category, Video and SearchPromo objects; kinds has the same length and order.
     */
    private final List<Object> items = new ArrayList<>();
    private final List<Kind> kinds = new ArrayList<>();
    private final PublishSubject<String> searchResultClicks = PublishSubject.create();
    private final PublishSubject<String> promotionClicks = PublishSubject.create();
    private final PublishSubject<String> recommendationClicks = PublishSubject.create();
    private final PublishSubject<String> historyHeaderClicks = PublishSubject.create();

    public SearchResultsAdapter(FragmentActivity activity, boolean useGridLayout) {
        this.activity = activity;
        this.useGridLayout = useGridLayout;
    }

    public Observable<String> getSearchResultClicks() {
        return searchResultClicks.asObservable();
    }

    public Observable<String> getPromotionClicks() {
        return promotionClicks.asObservable();
    }

    public Observable<String> getRecommendationClicks() {
        return recommendationClicks.asObservable();
    }

    public Observable<String> getHistoryHeaderClicks() {
        return historyHeaderClicks.asObservable();
    }

    public void setItems(List<Category> series, List<Video> videos, List<Video> clips,
            List<SearchPromo> promos, List<Category> recommended) {
        items.clear();
        kinds.clear();
        // The order of these calls is the order on screen.
        add(series, Kind.RESULT);
        add(videos, Kind.RESULT);
        add(clips, Kind.RESULT);
        add(promos, Kind.PROMOTION);
        add(recommended, Kind.RECOMMENDATION);
        notifyDataSetChanged();
    }

    private void add(List<?> list, Kind kind) {
        // A null list adds nothing, the same as an empty one.
        if (list != null) {
            for (Object item : list) {
                items.add(item);
                kinds.add(kind);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                useGridLayout ? R.layout.item_list_group : R.layout.item_list_group_wide, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        Object item = items.get(position);
        Kind kind = kinds.get(position);
        final String title;
        final Uri uri;
        // The branch is chosen by class, not by kind. A promotion is filled from its own fields,
        // and everything else goes through bindContent.
        if (item instanceof SearchPromo) {
            SearchPromo promo = (SearchPromo) item;
            title = promo.getTitle();
            // A promotion's uri is built from its main category id.
            uri = UriScheme.buildProgramUri(promo.getMainCategoryId());
            holder.titleView.setText(title);
            // textView can be null, so the subtitle is set only when the holder has one.
            if (holder.textView != null) {
                holder.textView.setText(promo.getSubtitle());
            }
            Glide.with(activity)
                    .load(new ImageList(promo.getImages()))
                    .placeholder(R.drawable.image_placeholder)
                    .into(holder.imageView);
        } else if (item instanceof Video) {
            Video video = (Video) item;
            title = video.getTitle();
            uri = UriScheme.buildVideoUri(video);
            holder.bindContent(activity, video);
        } else {
            // Anything that is neither a SearchPromo nor a Video is cast to Category, and any
            // other type would throw ClassCastException here.
            Category category = (Category) item;
            title = category.getTitle();
            uri = UriScheme.buildContentUri(category);
            holder.bindContent(activity, category);
        }
        // title, uri and kind are captured for this binding; rebinding the holder replaces the
        // listener.
        holder.clickView.setOnClickListener(v -> {
            switch (kind) {
                case PROMOTION:
                    promotionClicks.onNext(title);
                    break;
                case RECOMMENDATION:
                    recommendationClicks.onNext(title);
                    break;
                default:
                    searchResultClicks.onNext(title);
                    break;
            }
            // Every tap reaches the history stream whatever its kind, and both emits happen before
            // the uri is opened.
            historyHeaderClicks.onNext(title);
            UriScheme.openUri(activity, uri);
        });
    }
}
