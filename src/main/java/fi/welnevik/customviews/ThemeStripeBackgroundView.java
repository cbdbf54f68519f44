/*
 * Shows a curated item's theme stripe image with rounded corners and sets its own height from the
 * current width and orientation. Every layout change posts the new width, while setThemeStripe
 * supplies the activity and item and forces a load. loadImage picks the landscape or portrait
 * image list and computes a height capped by a resource maximum and by the screen height minus
 * margins. It then skips any load whose width, height and orientation match the last one. Nothing
 * loads until setThemeStripe has been called with a live activity.
 */
package fi.welnevik.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import fi.welnevik.R;
import fi.welnevik.domain.CuratedItem;
import fi.welnevik.domain.Image;
import fi.welnevik.domain.ImageList;
import fi.welnevik.util.RoundedCornersTransform;

import common.VideoUtils;

import java.util.List;

public class ThemeStripeBackgroundView extends AppCompatImageView {
    @Nullable
    private Activity activity = null;
    @Nullable
    private CuratedItem curatedItem = null;
    /**
     * Dimensions of the last load that was started, used to skip identical reloads from repeated
     * layout passes.
     */
    private int loadedWidth = 0;
    private int loadedHeight = 0;
    private boolean loadedLandscape = false;

    public ThemeStripeBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addLayoutListener();
    }

    private float getMaxHeight(boolean isLandscape) {
        int resourceId =
                isLandscape ? R.dimen.theme_stripe_max_height_landscape :
                        R.dimen.theme_stripe_max_height_portrait;
        return getResources().getDimensionPixelSize(resourceId);
    }

    private void addLayoutListener() {
        this.addOnLayoutChangeListener(
                (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                        ThemeStripeBackgroundView.this.onLayoutChanged(view, left, top,
                                right, bottom, oldLeft, oldTop, oldRight, oldBottom));
    }

    private void onWidthChanged(int width) {
        this.loadImage(width, false);
    }

    private void onLayoutChanged(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                         int oldBottom) {
        int width = right - left;
        // Posted so that the height change in loadImage happens after the current layout pass
        // instead of during it.
        view.post(() -> onWidthChanged(width));
    }

    private void loadImage(int width, boolean overrideLoadedDimensions) {
        // Returns early for zero width (not laid out yet), for no item, or for a missing or
        // destroyed activity, since Glide cannot load into a destroyed activity.
        if (width == 0 || curatedItem == null) { return; }
        if (activity == null || activity.isDestroyed()) { return; }

        boolean isLandscape = VideoUtils.isLandscape(getContext());
        float maxHeight = getMaxHeight(isLandscape);
        List<Image> images;
        if (isLandscape) {
            images = this.curatedItem.getImages();
        } else {
            images = this.curatedItem.getImagesPortrait();
        }

        if (images == null || images.isEmpty()) {
            Log.e("ThemeStripeBackgroundV", "No images for theme stripe");
            return;
        }

        // Only the first image's aspect ratio sizes the view, with a minimum ratio of 0.75. For
        // width 1000 and a 1920x1080 image, 1080/1920 = 0.5625 is raised to 0.75, giving 750 px
        // before the caps; a 1000x1500 image gives 1500 px, which the resource maximum then
        // limits.
        Image image = images.get(0);
        float scale = Math.max(0.75F,
                ((float)image.height) / image.width);
        int scaledHeight = Math.min(Math.round(width * scale), (int)maxHeight);
        int dim = VideoUtils.getScreenHeight(activity);
        int resId =
                isLandscape ? R.dimen.theme_stripe_screen_vertical_margins_landscape :
                        R.dimen.theme_stripe_screen_vertical_margins_portrait;
        int contentHeight = activity.getResources().getDimensionPixelOffset(resId);
        // Second cap: the height never exceeds the screen height minus the vertical margins for
        // the current orientation.
        int height = Math.min(scaledHeight, dim - contentHeight);

        // Layout changes pass false and are deduplicated; setThemeStripe passes true so that a new
        // item reloads even at an unchanged size.
        if (!overrideLoadedDimensions && loadedWidth == width
                && loadedHeight == height && loadedLandscape == isLandscape) {
            Log.d("ThemeStripeBackgroundV", "Already loaded theme stripe image with the same dimensions: "
                    + width + ", height: " + height + ", landscape: " + isLandscape);
            return;
        }

        Log.d("ThemeStripeBackgroundV", "Load theme stripe image with dimensions: "
                + width + ", height: " + height + ", landscape: " + isLandscape);
        loadedWidth = width;
        loadedHeight = height;
        loadedLandscape = isLandscape;
        // The view's height is set to the computed value, and the Glide request is overridden to
        // the same width and height so the decoded image matches the view.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = height;
        this.setLayoutParams(params);
        ImageList imageList = new ImageList(images);
        RequestBuilder<Drawable> request =
                Glide.with(activity)
                        .load(imageList)
                        .override(width, height)
                        .placeholder(R.drawable.image_placeholder)
                        .transform(new RoundedCornersTransform());
        request.transition(DrawableTransitionOptions.withCrossFade()).into(this);
    }

    /**
     * Must be called before anything loads. If the width is still 0 before the first layout, the
     * load waits for the next layout change.
     */
    public void setThemeStripe(Activity activity, CuratedItem curatedItem) {
        this.activity = activity;
        this.curatedItem = curatedItem;
        loadImage(getWidth(), true);
    }
}
