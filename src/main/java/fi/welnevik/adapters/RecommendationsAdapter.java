/*
 * Feeds a RecyclerView with curated items, picking a view type for each item from whether it holds
 * a category, a video or a target and from the curated theme, then inflating a matching holder and
 * binding it. Item holders go through bindItem, which sets title, images, icons, labels, rating
 * and genre, and branches into wide-promotion, video or category binding that also installs the
 * click handlers. News and promo holders bind themselves. Clicks either open a rebuilt Target,
 * open a program or video URI, or hand a video to the channel listener. Only wide-promotion
 * adapters own an impression tracker, which is attached and detached with the RecyclerView, fed
 * bound list item views and paused through pauseTracking.
 */
package fi.welnevik.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.common.collect.ImmutableList;

import fi.welnevik.Application;
import fi.welnevik.ConsentType;
import fi.welnevik.R;
import fi.welnevik.customviews.ListItemView;
import fi.welnevik.domain.Category;
import fi.welnevik.domain.CuratedContent;
import fi.welnevik.domain.CuratedContent.CuratedTheme;
import fi.welnevik.domain.CuratedItem;
import fi.welnevik.domain.ImageList;
import fi.welnevik.domain.Label;
import fi.welnevik.domain.LabelPosition;
import fi.welnevik.domain.LabelSet;
import fi.welnevik.domain.Target;
import fi.welnevik.domain.Video;
import fi.welnevik.legacy.utils.ParentalRatingUtil;
import fi.welnevik.util.LabelUtils;
import fi.welnevik.util.UriScheme;
import fi.welnevik.util.RoundedCornersTransform;

import common.ConsentManager;
import tracking.ImpressionTracker;

import config.AppConfig;

import databinding.CookieConsentBinding;
import databinding.ThumbnailBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the list.
 */
public class RecommendationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements LifecycleAware {

    /**
     * Selects the layout family in onCreateViewHolder. For WIDE_PROMOTION it also enables
     * impression tracking and the promotion binding path. Each constant carries a type string held
     * in typeString.
     */
    public enum AdapterType {
        THUMBNAIL("defaultcomponent"),
        WIDE_PROMOTION("wide-promotion"),
        LIVE("livelistcomponent");

        private final String typeString;

        AdapterType(String typeString) {
            this.typeString = typeString;
        }
    }

    private final AdapterType type;
    private FragmentActivity activity;
    private CuratedContent.CuratedTheme theme;

    /**
     * When set, this listener takes video clicks ahead of any target or URI navigation in
     * onVideoClick; the short constructor leaves it null.
     */
    @Nullable private ChannelClickListener listener;
    /**
     * Created only for WIDE_PROMOTION in the constructor; every tracking call is skipped while it
     * is null.
     */
    @Nullable private ImpressionTracker impressionTracker = null;

    /**
     * Starts empty and is replaced, not mutated, by setItems, which stores either an immutable
     * copy or a fresh empty list.
     */
    private List<CuratedItem> items = new ArrayList<>();
    private int spanCount = -1;
    /**
     * With a THUMBNAIL adapter, lets the last item that carries a target but no category or video
     * get view type 5, the promo thumbnail holder.
     */
    private boolean hasFooter;

    public RecommendationsAdapter(FragmentActivity activity, AdapterType type, long programId, CuratedContent.CuratedTheme theme) {
        // Delegates to the full constructor with no channel listener and no footer row.
        this(activity, type, programId, theme, null, false);
    }

    public RecommendationsAdapter(FragmentActivity activity, AdapterType type, long programId, CuratedContent.CuratedTheme theme, @Nullable ChannelClickListener listener, boolean hasFooter) {
        this.activity = activity;
        this.type = type;
        this.theme = theme;
        this.listener = listener;
        this.hasFooter = hasFooter;
        // Only wide promotions get a tracker, so for every other type each tracking hook in this
        // adapter does nothing.
        if (type == AdapterType.WIDE_PROMOTION) {
            this.impressionTracker = new ImpressionTracker();
        }
    }

    /**
     * Curated title and subtitle take priority over the video's own, and an empty curated string
     * counts as missing. For example, a title of "" falls back to video.getTitle(). A view is
     * hidden only when the final text is null, so an empty video title still leaves the view
     * visible and blank.
     */
    private void bindVideo(final ItemViewHolder viewHolder, final Video video, @Nullable final String t, @Nullable final String s, int position, Target target) {
        String titleText = t;
        String subtitleText = s;
        if (titleText == null || titleText.isEmpty()) {
            titleText = video.getTitle();
        }
        if (subtitleText == null || subtitleText.isEmpty()) {
            subtitleText = video.getSubtitle();
        }
        if (viewHolder.titleView != null) {
            viewHolder.titleView.setText(titleText == null ? "" : titleText);
            viewHolder.titleView.setVisibility(titleText == null ? View.GONE : View.VISIBLE);
        }
        if (viewHolder.subtitleView != null) {
            viewHolder.subtitleView.setText(subtitleText == null ? "" : subtitleText);
            viewHolder.subtitleView.setVisibility(subtitleText == null ? View.GONE : View.VISIBLE);
        }

        viewHolder.poster.setOnClickListener(v -> onVideoClick(video, target, v));
    }

    /**
     * Pauses impression tracking for the activity; adapters without a tracker do nothing here.
     */
    @Override
    public void pauseTracking() {
        if (impressionTracker != null) {
            impressionTracker.pause(activity);
        }
    }

    /**
     * Uses the same title fallback as bindVideo, but binds the title view with category width and
     * height ratios for title images. The subtitle is always hidden, and the poster opens the
     * category through onCategoryClick.
     */
    private void bindCategory(ItemViewHolder viewHolder, Category category, @Nullable final String t, int position, long id, Target target) {
        String titleText = t;
        if (titleText == null || titleText.isEmpty()) {
            titleText = category.getTitle();
        }
        if (viewHolder.titleView != null) {
            viewHolder.titleView.bindWithDimens(category, getPosterView(viewHolder), R.dimen.category_title_images_width_percent, R.dimen.category_title_images_height_percent, titleText);
            viewHolder.titleView.setVisibility(titleText == null ? View.GONE : View.VISIBLE);
        }

        if (viewHolder.subtitleView != null) {
            viewHolder.subtitleView.setVisibility(View.GONE);
        }

        viewHolder.poster.setOnClickListener(v -> onCategoryClick(target, id, v));
    }

    /**
     * A target with a path takes priority and is rebuilt without a title but with its style.
     * Otherwise a program-id URI is built from id, which bindItem passes as item.categoryId.
     */
    private void onCategoryClick(Target target, long id, View v) {
        if (target != null && target.getPath() != null) {
            Target t = Target.create(target.getPath(), null, target.getStyle());
            UriScheme.openTarget(activity, t);
        } else {
            Uri uri = UriScheme.buildProgramIdUri(Long.toString(id));
            UriScheme.openUri(activity, uri);
        }
    }

    /**
     * Binds in a fixed order: first title and image, then the branch for the item's kind, which
     * sets the poster click, then labels, rating and genre. Each of these is written or hidden on
     * every bind because holders come back recycled with the previous item's state.
     */
    private void bindItem(final ItemViewHolder vh, final int position) {
        CuratedItem item = items.get(position);
        String t = item.title;
        String s = item.subtitle;

        Video video = item.getVideo();
        Category category = item.getCategory();
        Target target = item.getTarget();

        // Title images are enabled only when Application.loggingEnabled is set and the adapter is
        // not a wide promotion. bindWidePromotion turns them on itself when it has a fallback
        // title.
        vh.titleView.setTitleImagesEnabled(Application.loggingEnabled && this.type != AdapterType.WIDE_PROMOTION);
        vh.titleView.bind(item, getPosterView(vh));

        List imageUrls = item.getImages();
        // With images present, Glide loads the whole list as one ImageList model, showing a
        // placeholder, rounding the corners and cross-fading in. With no image list, the image
        // view is hidden.
        if (imageUrls != null) {
            vh.imageView.setVisibility(View.VISIBLE);
            RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(activity)
                    .load(new ImageList(imageUrls))
                    .placeholder(R.drawable.image_placeholder)
                    .transform(new RoundedCornersTransform())
                    .transition(DrawableTransitionOptions.withCrossFade());
            drawableRequestBuilder.into(vh.imageView);
        } else {
            vh.imageView.setVisibility(View.GONE);
        }

        if (vh.videoIcon != null) {
            vh.videoIcon.setVisibility(video != null && video.isPlayable() ? View.VISIBLE : View.GONE);
        }

        // Exactly one branch decides the poster click. Wide promotion is checked first, so a video
        // or category inside such an item never goes through bindVideo or bindCategory. An item
        // with only a title or subtitle, or a target without a path, has its listener cleared so a
        // recycled poster does not keep the previous item's click.
        if (type == AdapterType.WIDE_PROMOTION) {
            bindWidePromotion(vh, item, t);
        } else if (video != null) {
            bindVideo(vh, video, t, s, position, target);
        } else if (category != null) {
            bindCategory(vh, category, t, position, item.categoryId, target);
        } else if (t != null || s != null || target != null) {
            if (vh.poster != null && target != null && target.getPath() != null){
                vh.poster.setOnClickListener(v -> onTitleClick(target, t, v));
            } else if (vh.poster != null) {
                vh.poster.setOnClickListener(null);
            }
        } else if (vh.poster != null) {
            vh.poster.setOnClickListener(null);
        }

        // Labels
        if (vh.labelTop != null)
            vh.labelTop.setVisibility(View.GONE);
        if (vh.labelMiddle != null)
            vh.labelMiddle.setVisibility(View.GONE);
        if (vh.labelBottom != null)
            vh.labelBottom.setVisibility(View.GONE);
        if (vh.imagesContainer != null)
            vh.imagesContainer.setVisibility(View.GONE);

        // The subtitle label is added only while labelTop is hidden, which holds here because it
        // was just hidden above. The label is marked internal and styled through LabelUtils.
        if (type == AdapterType.WIDE_PROMOTION) {
            // Show the subtitle as a label
            if (vh.labelTop != null && vh.labelTop.getVisibility() != View.VISIBLE && !TextUtils.isEmpty(item.subtitle)) {
                Label l = new Label();
                l.position = LabelPosition.TOP_LEFT;
                l.text = item.subtitle;
                l.color = "#FFFFFF";
                l.textColor = "#303030";
                l.internal = true;
                LabelUtils.applyLabelStyle(vh.labelTop, l, activity);
            }
        }

        // Runs after the wide-promotion subtitle label and writes to the same labelTop view.
        if (LabelUtils.shouldShowLabel(video)) {
            if (vh.labelTop != null) {
                LabelUtils.showLabel(vh.labelTop, LabelUtils.getLabelText(video));
            }
        }

        // Category labels are used as they are, while video labels first pass through filterLabels
        // with the wide-promotion flag. A null or empty result leaves all three label views
        // hidden.
        List<LabelSet> labelSets = null;
        if (category != null) {
            labelSets = category.getLabels();
        } else if (video != null) {
            List<LabelSet> vls = video.getLabels();
            labelSets = fi.welnevik.util.LabelUtils.filterLabels(activity, vls, video, isWidePromotion(), false, false);
        }
        if (labelSets != null && labelSets.size() > 0) {
            fi.welnevik.util.LabelUtils.applyLabelSets(vh.labelTop, vh.labelMiddle, vh.labelBottom, labelSets, isWidePromotion(), activity);
        }

        // setClipToOutline exists only from Lollipop on, so older devices skip it and draw the
        // image without outline clipping.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            vh.imageView.setClipToOutline(true);
        }
        if (vh.ratingView != null) {
            // The rating shows only for category items that have a formatted rating while the
            // content-rating feature is on. Video and target-only items always hide it.
            String rating = category == null ? null : ParentalRatingUtil.formatRatingLabel(category.getParentalRating());
            if (rating != null && AppConfig.getInstance().getFeatures().contentRatingEnabled) {
                vh.ratingView.setVisibility(View.VISIBLE);
                vh.ratingView.setText(rating);
            } else {
                vh.ratingView.setVisibility(View.GONE);
            }

        }
        if (vh.genreView != null) {
            // Only the first genre is shown; for example, genres [Drama, Comedy] display Drama.
            List<String> genres = category == null ? null : category.getGenres();
            if (genres != null && !genres.isEmpty()) {
                vh.genreView.setVisibility(View.VISIBLE);
                vh.genreView.setText(genres.get(0));
            } else {
                vh.genreView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Falls back to the whole item view when the layout has no separate poster container, so title
     * binding always gets a non-null anchor.
     */
    @NonNull private View getPosterView(ItemViewHolder vh) {
        return vh.posterContainer == null ? vh.itemView : vh.posterContainer;
    }

    // Binds a wide promotion item, or a consent placeholder for embedded web content without consent
    private void bindWidePromotion(final ItemViewHolder vh, CuratedItem item, @Nullable final String fallbackTitle) {
        // The placeholder replaces the item only when embedded-web-content consent is missing and
        // the item's target opens in an external browser. Every other item falls through to normal
        // binding.
        if (!ConsentManager.getInstance(activity.getApplicationContext()).hasConsent(ConsentType.EmbeddedWebContent) && item.getTarget() != null &&
                UriScheme.isExternalBrowser(item.getTarget())) {
            showConsentPlaceholder(vh);
            // Returning here leaves the target title, title and description hidden, as
            // showConsentPlaceholder set them.
            return;
        }

        // Detaches an embedded content view (such as the consent placeholder) left over from an
        // earlier bind, so a recycled holder does not keep it, and shows again the content views
        // the placeholder hid that nothing below or in bindItem sets.
        if (vh.embeddedContentView != null) {
            ViewParent parent = vh.embeddedContentView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(vh.embeddedContentView);
            }
            // Clearing the reference lets showConsentPlaceholder add a fresh placeholder if a
            // later bind lacks consent again.
            vh.embeddedContentView = null;
            if (vh.subtitleView != null) vh.subtitleView.setVisibility(View.VISIBLE);
            if (vh.poster != null) vh.poster.setVisibility(View.VISIBLE);
        }
        if (vh.targetTitle != null) {
            // The target title appears only when it is non-empty, and it is clickable only when
            // the target also has a path; otherwise any earlier listener is removed.
            if (item.target != null && !TextUtils.isEmpty(item.target.getTitle())) {
                vh.targetTitle.setText(item.target.getTitle());
                vh.targetTitle.setVisibility(View.VISIBLE);

                if (item.target.getPath() != null) {
                    vh.targetTitle.setOnClickListener(v -> onTargetClick(item, v));
                } else {
                    vh.targetTitle.setOnClickListener(null);
                }
            } else {
                vh.targetTitle.setVisibility(View.GONE);
            }
        }
        // A non-empty curated title overrides what bindItem bound: it rebinds with category ratios
        // and forces title images on, whatever loggingEnabled says.
        if (vh.titleView != null && !TextUtils.isEmpty(fallbackTitle)) {
            vh.titleView.setTitleImagesEnabled(true);
            vh.titleView.bindWithDimens(item, getPosterView(vh), R.dimen.category_title_images_width_percent, R.dimen.category_title_images_height_percent, fallbackTitle);
            vh.titleView.setVisibility(View.VISIBLE);
        }

        // An empty description only clears the text, and its visibility stays as the previous bind
        // or the layout left it.
        if (vh.descriptionView != null) {
            String description = item.getDescription();
            if (!TextUtils.isEmpty(description)) {
                vh.descriptionView.setVisibility(View.VISIBLE);
                vh.descriptionView.setText(description);
            } else {
                vh.descriptionView.setText("");
            }
        }
    }

    // Hides the item's content and adds a cookie consent placeholder in its place
    private void showConsentPlaceholder(ItemViewHolder viewHolder) {
        // Hides every content view the holder reports, skipping null entries for layouts that lack
        // that view.
        for (View v : viewHolder.getContentViews()) {
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
        if (viewHolder.imageView != null) {
            // Clearing the Glide request keeps a load still in flight from filling the image view
            // after the placeholder is shown.
            Glide.with(viewHolder.imageView).clear(viewHolder.imageView);
            viewHolder.imageView.setImageDrawable(null);
            viewHolder.imageView.setVisibility(View.GONE);
        }

        if (viewHolder.tileText != null) {
            viewHolder.tileText.setText("");
        }
        // Looked up by id in the item view; layouts without a preview player return null and are
        // skipped.
        View player = viewHolder.itemView.findViewById(R.id.preview_player);
        if (player != null) {
            player.setVisibility(View.GONE);
        }

        View v = viewHolder.itemView;
        // The placeholder can only be added to a ViewGroup root; any other root keeps the content
        // hidden without a placeholder.
        if (!(v instanceof ViewGroup)) {
            return;
        }
        // A placeholder from an earlier bind of this holder is still attached, so none is added.
        if (viewHolder.embeddedContentView != null) {
            return;
        }
        Context ctx = v.getContext();
        ViewGroup parent = (ViewGroup) viewHolder.itemView;

        // Inflated with attachToRoot false, so addView below attaches it exactly once. It is kept
        // as the embedded content view, which bindWidePromotion detaches when consent is given.
        CookieConsentBinding binding = CookieConsentBinding.inflate(LayoutInflater.from(ctx), parent, false);
        binding.consentPlaceholder.setConsentTypeText(ctx.getString(R.string.consent_type_functional_cookies));
        parent.addView(binding.getRoot());
        viewHolder.embeddedContentView = binding.getRoot();
    }

    private boolean isWidePromotion() {
        return this.type == AdapterType.WIDE_PROMOTION;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Codes: 1 is a plain item, 2 a category in a UUTISET, UUTISET_NO_ASSET_DURATION,
     * UUTISET_TITLE_AND_SUBTITLE or UUTISET_TICKER theme, 3 a video, 4 a video in one of those
     * four themes, 5 the footer promo, and 6 a video in UUTISET_SPORTS. Category is checked before
     * video, so an item holding both gets a category code.
     */
    @Override
    public int getItemViewType(int position) {
        CuratedItem curatedItem = items.get(position);
        Category category = curatedItem.getCategory();
        if (category != null) {
            if (theme == CuratedTheme.UUTISET_NO_ASSET_DURATION || theme == CuratedTheme.UUTISET || theme == CuratedTheme.UUTISET_TITLE_AND_SUBTITLE  || theme == CuratedTheme.UUTISET_TICKER) {
                return 2;
            }
            return 1;
        }
        Video video = curatedItem.getVideo();
        if (video != null) {
            if (theme == CuratedTheme.UUTISET_SPORTS) {
                return 6;
            }
            if (theme == CuratedTheme.UUTISET || theme == CuratedTheme.UUTISET_NO_ASSET_DURATION || theme == CuratedTheme.UUTISET_TITLE_AND_SUBTITLE || theme == CuratedTheme.UUTISET_TICKER) {
                return 4;
            }
            return 3;
        }
        // Type 5 requires a THUMBNAIL adapter with a footer and the last position. For example,
        // with 8 items and hasFooter set, only position 7 qualifies, and only if it has a target
        // but no category or video.
        if (this.type == AdapterType.THUMBNAIL) {
            Target target = curatedItem.getTarget();
            if (target != null) {
                if (this.hasFooter && this.getItemCount() == position + 1) {
                    return 5;
                }
            }
        }
        return 1;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Each attach here is matched by the detach in onDetachedFromRecyclerView.
        if (impressionTracker != null) {
            impressionTracker.attach(activity, recyclerView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatches on the holder class made in onCreateViewHolder, not on the view type. A news
        // holder whose item has no video is left as it was.
        if (viewHolder instanceof ItemViewHolder) {
            bindItem((ItemViewHolder) viewHolder, position);
        } else if (viewHolder instanceof NewsListViewHolder) {
            CuratedItem curatedItem = items.get(position);
            Video video = curatedItem.getVideo();
            if (video != null)
                ((NewsListViewHolder) viewHolder).bind(curatedItem, curatedItem.getVideo(), activity, theme, listener);
        } else if (viewHolder instanceof PromoViewHolder) {
            CuratedItem curatedItem = items.get(position);
            ((PromoViewHolder) viewHolder).bind(activity, curatedItem);
        }

        // Impressions are reported only for item views that are ListItemView, together with the
        // item and its adapter position.
        if (impressionTracker != null) {
            final View itemView = viewHolder.itemView;
            if (itemView instanceof ListItemView) {
                ListItemView plug = (ListItemView) itemView;
                impressionTracker.bindItem(activity, items.get(position), plug, position);
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        View childView;
        // A wide-promotion adapter always uses the wide promotion layout, whatever the view type.
        // Otherwise, 4 and 6 give a news holder, with the sport layout for 6, and 5 gives a promo
        // holder from a thumbnail binding. Every other code, including 1, 2 and 3, gives an item
        // holder whose layout depends on whether the theme is TEXT_BELOW_IMAGE.
        switch (type) {
            case WIDE_PROMOTION:
                childView = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.widget_wide_promotion, parent, false);
                vh = new ItemViewHolder(childView);
                break;

            default:
                if (viewType == 4 || viewType == 6) {
                    int layoutId = viewType == 6 ? R.layout.news_sport_list_group : R.layout.news_list_group;
                    childView = LayoutInflater
                            .from(parent.getContext())
                            .inflate(layoutId, parent, false);
                    if (spanCount > 0) {
                        childView.getLayoutParams();
                    }
                    vh = new NewsListViewHolder(childView);
                } else if (viewType == 5) {
                    ThumbnailBinding binding = ThumbnailBinding.inflate(LayoutInflater.from(parent.getContext()));
                    vh = new PromoViewHolder(binding);
                } else {
                    int layoutId = theme == CuratedTheme.TEXT_BELOW_IMAGE ? R.layout.text_below_image_list_group : R.layout.widget_stripe_group;
                    childView = LayoutInflater
                            .from(parent.getContext())
                            .inflate(layoutId, parent, false);

                    vh = new ItemViewHolder(childView);
                }
                break;
        }

        return vh;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // The tracker is detached before the superclass call, the reverse of the order in
        // onAttachedToRecyclerView.
        if (impressionTracker != null) {
            impressionTracker.detach(recyclerView);
        }
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Item holders drop the title image and top label so the next bind starts clean; news
        // holders run their own recycle.
        super.onViewRecycled(holder);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder vh = (ItemViewHolder) holder;
            vh.titleView.clearImage();

            if (vh.labelTop != null) {
                fi.welnevik.util.LabelUtils.clearLabel(vh.labelTop);
            }
        } else if (holder instanceof NewsListViewHolder) {
            ((NewsListViewHolder) holder).recycle();
        }
    }

    public void setItems(List<CuratedItem> content) {
        // A null list becomes a fresh empty list. Otherwise the copy cuts the adapter off from
        // later changes to the caller's list, and Guava's ImmutableList.copyOf throws on null
        // elements. notifyDataSetChanged then redraws every row.
        this.items = content == null ? new ArrayList<CuratedItem>() : ImmutableList.copyOf(content);
        notifyDataSetChanged();
    }

    private void onTitleClick(Target target, String fallbackTitle, final View v) {
        // Rebuilds the target with the curated title as its title, keeping its path and style;
        // bindItem installs this only when the path is non-null.
        Target modified = Target.create(target.getPath(), fallbackTitle, target.getStyle());
        UriScheme.openTarget(activity, modified);
    }

    private void onTargetClick(final CuratedItem item, final View v) {
        // Rebuilds the target without a title, keeping its path and style; bindWidePromotion
        // installs this only when the path is non-null.
        Target target = Target.create(item.target.getPath(), null, item.target.getStyle());
        UriScheme.openTarget(activity, target);
    }

    private void onVideoClick(final Video video, final Target target, final View v) {
        // Priority is the channel listener first, then a target with a path, then a video URI. The
        // video URI needs both the main category id and the video id above zero; with none of
        // these the click does nothing.
        if (listener != null) {
            listener.onChannelClicked(video);
        } else if (target != null && target.getPath() != null){
            Target t = Target.create(target.getPath(), null, target.getStyle());
            UriScheme.openTarget(activity, t);
        } else if (video.getMainCategoryId() > 0 && video.getId() > 0) {
            Uri uri = UriScheme.buildVideoUri(video);
            UriScheme.openUri(activity, uri);
        }
    }

}
