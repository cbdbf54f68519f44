package fi.welnevik.playback;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.velmenix.pulse.PulsePauseAd;

import java.net.URI;

import fi.welnevik.R;

/**
 * The pause ad over paused content: the ad's image, shown once it has loaded, with a close button.
 * A tap on the image hands the ad's click-through address to the listener; closing (by the button,
 * or when playback resumes) tells the listener, which hides the view.
 */
public class PauseAdImageView extends FrameLayout {

    public interface PauseAdListener {
        void onClosed(boolean hideAds);

        void onAdClicked(String clickThroughUrl);

        void onImageLoadingFailed();

        void onImageDisplayed();
    }

    private final ImageView image;
    @Nullable private PauseAdListener listener;
    @Nullable private PulsePauseAd ad;

    public PauseAdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        image = new ImageView(context);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ImageButton closeButton = new ImageButton(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        closeButton.setContentDescription(context.getString(R.string.close));
        closeButton.setOnClickListener(v -> close(true, true));
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.TOP | android.view.Gravity.END));
        image.setOnClickListener(v -> {
            URI clickThrough = ad != null ? ad.getClickthroughURL() : null;
            if (clickThrough != null && listener != null) {
                listener.onAdClicked(clickThrough.toString());
            }
        });
    }

    public void setPauseAdListener(@Nullable PauseAdListener listener) {
        this.listener = listener;
    }

    /** Loads the ad's image; {@code fitInside} keeps the whole image in view instead of filling it. */
    public void init(Object adObject, boolean fitInside) {
        ad = adObject instanceof PulsePauseAd ? (PulsePauseAd) adObject : null;
        image.setScaleType(fitInside ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
        load();
    }

    /** Back from the background while paused: the ad's image is shown again. */
    public void onResumed() {
        if (ad != null) {
            load();
        }
    }

    /**
     * Takes the ad down. {@code hideAds} tells the listener the viewer closed it (playback then
     * resumes); {@code notify} is false when the listener has already been told.
     */
    public void close(boolean hideAds, boolean notify) {
        boolean wasShown = ad != null;
        ad = null;
        Glide.with(this).clear(image);
        image.setImageDrawable(null);
        if (wasShown && notify && listener != null) {
            listener.onClosed(hideAds);
        }
    }

    private void load() {
        URI resource = ad != null ? ad.getResourceURI() : null;
        if (resource == null) {
            if (listener != null) {
                listener.onImageLoadingFailed();
            }
            return;
        }
        Glide.with(this).load(resource.toString()).into(new CustomViewTarget<ImageView, Drawable>(image) {
            @Override
            public void onResourceReady(@NonNull Drawable drawable, @Nullable Transition<? super Drawable> transition) {
                image.setImageDrawable(drawable);
                if (listener != null) {
                    listener.onImageDisplayed();
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (listener != null) {
                    listener.onImageLoadingFailed();
                }
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
                image.setImageDrawable(placeholder);
            }
        });
    }
}
