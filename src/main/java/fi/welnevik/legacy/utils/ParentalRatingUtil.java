/*
 * Turns a content item's parental rating string and concern names into rows of drawable icons,
 * using one of two icon sets chosen by Style. A rating is either a single age label from the
 * ordered list ("s", "7", "12", "16", "18") or a hyphenated range, and that ordering lets a range
 * expand into consecutive icons. showParentalRatingIcons rebuilds a LinearLayout's children
 * through addRatingIcons. setVideoParentalIcons instead fills a fixed array of existing ImageViews
 * with an age icon followed by concern icons.
 */
package fi.welnevik.legacy.utils;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import fi.welnevik.R;
import fi.welnevik.domain.ContentObject;
import fi.welnevik.domain.Video;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class ParentalRatingUtil {

    /**
     * Bundles a concern-name map with an age list so a caller picks both icon sets at once; both
     * sets share the same keys and differ only in drawables.
     */
    public enum Style {
        DEFAULT(defaultWarningImages, defaultAgeToWarning),
        SMALL(smallWarningImages, smallAgeToWarning);

        /**
         * Kept in ascending age order, because range expansion in addRatingIcons walks list
         * positions between two labels.
         */
        private final List<Pair<String, Integer>> orderedAgeToWarning;
        private final Map<String, Integer> warningImages;

        Style(Map<String, Integer> warningImages,
              List<Pair<String, Integer>> orderedAgeToWarning) {
            this.warningImages = warningImages;
            this.orderedAgeToWarning = orderedAgeToWarning;
        }

        public List<Pair<String, Integer>> getOrderedAgeToWarning() {
            return orderedAgeToWarning;
        }

        public Map<String, Integer> getWarningImages() {
            return warningImages;
        }
    }

    /**
     * Keys are lowercase because lookups lowercase the concern name first; the product placement
     * key must equal the name setVideoParentalIcons appends.
     */
    private static final Map<String, Integer> defaultWarningImages = ImmutableMap.<String, Integer>builder()
            .put("väkivalta", R.drawable.ic_video_violence)
            .put("ahdistus", R.drawable.ic_video_anguish)
            .put("päihteet", R.drawable.ic_video_drugs)
            .put("seksi", R.drawable.ic_video_sex)
            .put("tuotesijoittelu", R.drawable.ic_product_placement)
            .build();
    /**
     * Reordering these entries changes which icons a range produces, since ranges are expanded by
     * index.
     */
    private static final List<Pair<String, Integer>> defaultAgeToWarning = ImmutableList.<Pair<String, Integer>>builder()
            .add(Pair.create("s", R.drawable.ic_video_allowed))
            .add(Pair.create("7", R.drawable.ic_video_7))
            .add(Pair.create("12", R.drawable.ic_video_12))
            .add(Pair.create("16", R.drawable.ic_video_16))
            .add(Pair.create("18", R.drawable.ic_video_18))
            .build();

    private static final Map<String, Integer> smallWarningImages = ImmutableMap.<String, Integer>builder()
            .put("väkivalta", R.drawable.ic_age_rate_vakivalta)
            .put("ahdistus", R.drawable.ic_age_rate_ahdistus)
            .put("päihteet", R.drawable.ic_age_rate_paihteet)
            .put("seksi", R.drawable.ic_age_rate_seksi)
            .put("tuotesijoittelu", R.drawable.ic_product_placement)
            .build();
    private static final List<Pair<String, Integer>> smallAgeToWarning = ImmutableList.<Pair<String, Integer>>builder()
            .add(Pair.create("s", R.drawable.ic_age_rate_s))
            .add(Pair.create("7", R.drawable.ic_age_rate_7))
            .add(Pair.create("12", R.drawable.ic_age_rate_12))
            .add(Pair.create("16", R.drawable.ic_age_rate_16))
            .add(Pair.create("18", R.drawable.ic_age_rate_18))
            .build();

    /**
     * The name is lowercased before lookup, so "Seksi" matches the "seksi" key.
     */
    private static boolean hasWarningImage(@NonNull String name, @NonNull Style style) {
        return style.getWarningImages().containsKey(name.toLowerCase());
    }

    private static Integer getWarningImage(@NonNull String name, @NonNull Style style) {
        return style.getWarningImages().get(name.toLowerCase());
    }

    /**
     * A trimmed "s" is returned as is, keeping its case; any other value gets a plus sign, e.g. "
     * 16" becomes "16+".
     */
    private static String formatAgeLabel(String ageOrAgeRange) {
        ageOrAgeRange = ageOrAgeRange.trim();
        if ("s".equalsIgnoreCase(ageOrAgeRange)) {
            return ageOrAgeRange;
        } else {
            return (ageOrAgeRange + "+");
        }
    }

    /**
     * Shows the upper bound of a range: "7-16" splits into ["7", "16"] and yields "16+", "12"
     * yields "12+", and null stays null.
     */
    public static @Nullable String formatRatingLabel(@Nullable String rawRating) {
        if (rawRating == null) {
            return null;
        }
        String[] tmp = rawRating.split("-");
        if (tmp.length >= 2) {
            return formatAgeLabel(tmp[1]);
        } else if (tmp.length >= 1) {
            return formatAgeLabel(tmp[0]);
        }
        // Reached when the input holds only hyphens, since split drops trailing empty parts and
        // returns no elements.
        return null;
    }

    /**
     * Linear search on the trimmed, lowercased label, so " S " finds index 0; returns -1 for null
     * or no match, which callers treat as unknown.
     */
    private static int indexOfRating(List<Pair<String, Integer>> list, @Nullable String rating) {
        if (rating == null) {
            return -1;
        }
        rating = rating.trim().toLowerCase();
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).first.equals(rating)) {
                return i;
            }
        }
        return -1;
    }

    private static @NonNull ImageView createIconView(LinearLayout linearLayout) {
        final ImageView iconView = new ImageView(linearLayout.getContext());
        // Starts from a copy of the container's own layout params, then adds the spacing dimension
        // as a right margin so icons sit apart.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                linearLayout.getLayoutParams());
        params.rightMargin = linearLayout.getResources()
                .getDimensionPixelOffset(R.dimen.age_rating_margin);
        iconView.setLayoutParams(params);
        return iconView;
    }

    private static void addIconToLayout(LinearLayout linearLayout, Integer imageId) {
        final ImageView iconView = createIconView(linearLayout);

        iconView.setImageResource(imageId);

        linearLayout.addView(iconView);
    }

    /**
     * Calls action once per icon drawable in display order, leaving placement to the caller; a
     * null or empty rating produces no calls.
     */
    private static void addRatingIcons(@NonNull Style style, String rating,
                                       @NonNull Action1<Integer> action) {
        if (!TextUtils.isEmpty(rating)) {
            Log.d("ParentalTest", "Rating: " + rating);

            // A range such as "7-16" yields every icon from the first age up to the last one
            String[] ratingTmp = rating.split("-");
            List<Pair<String, Integer>> orderedAgeToWarning = style.getOrderedAgeToWarning();
            int index = indexOfRating(orderedAgeToWarning, ratingTmp[0]);
            if (ratingTmp.length == 1) {
                // A single rating of "s" (index 0) or an unknown label (-1) adds no icon here.
                if (index > 0) {
                    action.call(orderedAgeToWarning.get(index).second);
                    Log.d("ParentalTest", "Add icon single: "
                            + orderedAgeToWarning.get(index).first);
                }
            } else if (ratingTmp.length == 2) {
                int last = indexOfRating(orderedAgeToWarning, ratingTmp[1]);
                // An unknown start falls back to the youngest age and an unknown end to the
                // oldest, so "x-16" gives s, 7, 12 and 16.
                if (index < 0) {
                    index = 0;
                }
                if (last < 0) {
                    last = orderedAgeToWarning.size() - 1;
                }
                // With "7-16" this runs indices 1 to 3 and emits 7, 12 and 16; if the start lies
                // after the end nothing is emitted. Ratings with two or more hyphens match neither
                // branch and add nothing.
                while (index <= last) {
                    action.call(orderedAgeToWarning.get(index).second);
                    Log.d("ParentalTest", "Add icon multi: " + orderedAgeToWarning.get(index).first);
                    ++index;
                }
            }
        }
    }

    public static void showParentalRatingIcons(@NonNull LinearLayout container,
                                               @NonNull ContentObject contentObject, @NonNull Style style) {
        // Clearing first stops repeated calls from stacking icons left by an earlier call.
        container.removeAllViews();
        addRatingIcons(style, contentObject.getParentalRating(),
                iconViewId -> addIconToLayout(container, iconViewId));
        // Hides the row when no icon was added so it takes no space.
        container.setVisibility(container.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public static void showDefaultParentalRatingIcons(
            @NonNull LinearLayout container, @NonNull ContentObject contentObject) {
        showParentalRatingIcons(container, contentObject, Style.DEFAULT);
    }

    /**
     * Fills slots in order: slot 0 gets the age icon if the whole rating string matches a label,
     * so ranges never match here while "s" does get its icon; later slots get concern icons. At
     * least one view is needed when the rating matches.
     */
    public static void setVideoParentalIcons(ImageView[] iconViews, Video video, Style style) {
        // Restores visibility hidden by an earlier call and drops old drawables before the slots
        // are refilled.
        for (ImageView v : iconViews) {
            v.setImageDrawable(null);
            v.setVisibility(View.VISIBLE);
        }
        // Index of the next free slot, shared by the age icon and the concern loop.
        int v = 0;
        String rating = video.getParentalRating();

        List<Pair<String, Integer>> orderedAgeToWarning = style.getOrderedAgeToWarning();

        int ratingIdx = indexOfRating(orderedAgeToWarning, rating);
        if (ratingIdx >= 0) {
            iconViews[0].setImageResource(orderedAgeToWarning.get(ratingIdx).second);
            ++v;
        }

        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and the
        // product placement flag may add a concern.
        List<String> concernsTmp = new ArrayList<>(Arrays.asList(video.getParentalReasons()));
        // The contains check is case-sensitive, so only an exact lowercase entry stops a second
        // product placement concern.
        if (video.productPlacement && !concernsTmp.contains("tuotesijoittelu")) {
            concernsTmp.add("tuotesijoittelu");
        }
        String[] concerns = concernsTmp.toArray(new String[0]);

        // Advances slot v and concern i together: a concern without a drawable hides its slot
        // instead of being skipped, slots past the last concern are hidden, and concerns beyond
        // the last slot are dropped. E.g. 3 slots, a matched age and concerns [seksi, x]: slot 0
        // age, slot 1 seksi, slot 2 hidden.
        for (int i = 0; v < iconViews.length; ++v, ++i) {
            if (i < concerns.length) {
                if (hasWarningImage(concerns[i], style)) {
                    setWarningIcon(iconViews[v], concerns[i], style);
                } else {
                    iconViews[v].setVisibility(View.GONE);
                }
            } else {
                iconViews[v].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Leaves the image unchanged when the name is empty or has no drawable in this style.
     */
    private static void setWarningIcon(ImageView image, String name, Style style) {
        if (!TextUtils.isEmpty(name) && hasWarningImage(name, style)) {
            image.setImageResource(getWarningImage(name, style));
        }
    }
}
