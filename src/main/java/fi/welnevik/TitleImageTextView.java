/*
 * Shows a content object's title either as an image, loaded through Glide into a compound
 * drawable, or as plain text. The bind methods record the view's original layout size once, cancel
 * any earlier load, and then either set the text at once or load for the size view's current size
 * and listen for layout changes. Each new width and height is scaled by percentage resources in
 * computeAndLoad and passed to loadTitleImages, which sizes the view, starts Glide and swaps
 * between drawable and text on success or failure. clearImage runs before every load and cancels
 * both the size subscription and the Glide target.
 */
package fi.welnevik;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

import fi.welnevik.domain.ContentObject;
import fi.welnevik.domain.Image;
import fi.welnevik.domain.ImageList;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action2;
import rx.subscriptions.Subscriptions;

/**
 * A textview which can load Glide images to compound drawable.
 */
public class TitleImageTextView extends AppCompatTextView {
    /**
     * Called once per bind outcome: true after an image is shown, false when text or nothing is
     * shown instead.
     */
    public interface TitleLoadedListener {
        void onTitleLoaded(boolean titleImageSet);
    }

    private static final String TAG = "TitleImage";

    @Nullable
    private TitleLoadedListener loadedListener = null;
    @Nullable
    private Subscription loadSubscription = null;
    /**
     * When false, the bind methods ignore the content object's title images and show the text
     * only.
     */
    private boolean titleImagesEnabled = true;
    /**
     * Zero means no cap; any other value limits the computed image height in computeAndLoad.
     */
    private int maxImageHeight = 0;
    /**
     * The layout size is saved only on the first bind that finds layout params, because
     * loadTitleImages later overwrites those params and applySize needs the original values to
     * restore them.
     */
    private boolean sizeSaved = false;
    private int savedWidth, savedHeight;
    /**
     * True when both saved dimensions are non-zero; WRAP_CONTENT and MATCH_PARENT are negative
     * constants, so they count as non-zero here.
     */
    private boolean fixedSize = false;
    /**
     * Captured after construction; it stays 0 while the superclass constructor runs, so applySize
     * skips the text-size reset if setText is called that early.
     */
    private float defaultTextSize = 0;
    /**
     * Kept so clearImage can cancel the last Glide request.
     */
    private CustomViewTarget<TextView, Drawable> imageTarget;

    public TitleImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Walks the ContextWrapper chain down to an Activity, returning null when the chain ends
     * without one.
     */
    private static @Nullable Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    private void init() {
        defaultTextSize = getTextSize();
    }

    private static void emitSize(Subscriber<? super Pair<Integer, Integer>> s, int newW, int newH) {
        if (!s.isUnsubscribed()) {
            s.onNext(Pair.create(newW, newH));
        }
    }

    /**
     * Decides whether a layout pass should trigger a reload. A zero width is always ignored. A
     * zero height is ignored unless the height will be derived from the width. An unchanged width
     * with an unchanged or irrelevant height is also ignored. Otherwise the size is posted, so it
     * is emitted after the current layout pass, and dropped if the subscriber has already
     * unsubscribed.
     */
    private void onLayoutChanged(
            boolean fitHeight, Subscriber<? super Pair<Integer, Integer>> s, View v,
            int l, int t, int r, int b,
            int oldL, int oldT, int oldR, int oldB) {
        int newW = r - l, oldW = oldR - oldL;
        int newH = b - t, oldH = oldB - oldT;
        if (newW <= 0)
            return;
        // Content-height mode: the saved height is WRAP_CONTENT and fitHeight is off, so only the
        // width matters.
        boolean useContentHeight = !fitHeight && savedHeight == ViewGroup.LayoutParams.WRAP_CONTENT;
        if (newH <= 0 && !useContentHeight)
            return;
        if (newW == oldW && (newH == oldH || useContentHeight))
            return;
        v.post(() -> emitSize(s, newW, newH));
    }

    private static void removeLayoutListener(View v, View.OnLayoutChangeListener l) {
        v.removeOnLayoutChangeListener(l);
    }

    private void addLayoutListener(
            boolean fitHeight, View v, Subscriber<? super Pair<Integer, Integer>> s) {
        View.OnLayoutChangeListener l =
                (vw, left, top, right, bottom, oldL, oldT, oldR, oldB) -> onLayoutChanged(
                        fitHeight, s, vw, left, top, right, bottom, oldL, oldT, oldR, oldB);
        // Unsubscribing removes the listener, so each subscription owns exactly one layout
        // listener.
        s.add(Subscriptions.create(() -> removeLayoutListener(v, l)));
        v.addOnLayoutChangeListener(l);
    }

    /**
     * Maps the measured size to an image size. With widthPercent 0.5, heightPercent 0.25 and w
     * 1000, mappedW is 500. In content-height mode, the ratio 0.5 gives mappedH 250. Otherwise,
     * with h 400, mappedH is 100. A maxImageHeight of 200 would cap 250 to 200. Because
     * loadTitleImages calls clearImage, the first load started here also ends the layout
     * subscription.
     */
    private void computeAndLoad(
            @DimenRes int widthPercentRes, @DimenRes int heightPercentRes,
            boolean fitHeight,
            List<Image> images, String titleText,
            Integer w, Integer h)
    {
        float wp = ResourcesCompat.getFloat(getResources(), widthPercentRes),
                hp = ResourcesCompat.getFloat(getResources(), heightPercentRes);
        int mappedW = Math.round(wp * w);
        int mappedH;
        boolean useContentHeight = !fitHeight && savedHeight == ViewGroup.LayoutParams.WRAP_CONTENT;
        if (useContentHeight) {
            float ratio = hp / wp;
            mappedH = Math.round(mappedW * ratio);
        } else {
            mappedH = Math.round(hp * h);
        }
        if (maxImageHeight != 0)
            mappedH = Math.min(maxImageHeight, mappedH);
        // Appearance 0 keeps the current text appearance.
        loadTitleImages(images, mappedW, mappedH, titleText, 0);
    }

    private static void invokeAction(Action2<Integer, Integer> action, Pair<Integer, Integer> p) {
        action.call(p.first, p.second);
    }

    private static void logError(Throwable e) {
        Log.e(TAG, "Loading error", e);
    }

    /**
     * Fallback when there are no images or no usable size: empty text hides the view completely
     * (GONE), and listeners are told no image was set.
     */
    private void setTitleText(String textToSet) {
        clearImage();
        applySize();
        if (!TextUtils.isEmpty(textToSet)) {
            setText(textToSet);
            setVisibility(VISIBLE);
        } else {
            setText("");
            setVisibility(GONE);
        }
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        notifyLoaded(false);
    }

    private Observable<Pair<Integer, Integer>> observeSize(View v, boolean fitHeight) {
        // Every subscriber gets its own layout listener on v.
        return Observable.create(s -> addLayoutListener(fitHeight, v, s));
    }

    /**
     * Undoes the layout size and zero text size that an image load may have applied.
     */
    private void applySize() {
        if (fixedSize) {
            ViewGroup.LayoutParams p = getLayoutParams();
            p.width = savedWidth;
            p.height = savedHeight;
            setLayoutParams(p);
        }

        if (defaultTextSize > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        }
    }

    private void notifyLoaded(boolean loaded) {
        if (loadedListener != null) {
            loadedListener.onTitleLoaded(loaded);
        }
    }

    public int getMaxImageHeight() {
        return maxImageHeight;
    }

    /**
     * Cancels any pending size subscription and Glide request, then empties text and drawables.
     * Glide is only cleared when the activity is unknown or still alive.
     */
    public void clearImage() {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
        Activity activity = findActivity(getContext());
        if (activity == null || !activity.isDestroyed()) {
            Glide.with(this).clear(imageTarget);
        }
        setText("");
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    public void setMaxImageHeight(int maxImageHeight) {
        this.maxImageHeight = maxImageHeight;
    }

    /**
     * Any text change also drops the compound drawables and restores the saved size, so an image
     * and text are never shown together.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        applySize();
    }

    public void setTitleImagesEnabled(boolean titleImagesEnabled) {
        this.titleImagesEnabled = titleImagesEnabled;
    }

    public void setTitleLoadedListener(@Nullable TitleLoadedListener loadedListener) {
        this.loadedListener = loadedListener;
    }

    /**
     * Starts a Glide load of images at w by h. The view's text is cleared first, and on a
     * destroyed activity the method does nothing more. A null or empty list, or a non-positive
     * size, falls back to setTitleText.
     */
    public void loadTitleImages(List<Image> images, int w, int h, String titleText, @StyleRes int titleAppearance) {
        clearImage();
        Context context = getContext();
        Activity activity = findActivity(context);
        if (activity != null && activity.isDestroyed())
            return;

        if (titleAppearance != 0) {
            setTextAppearance(context, titleAppearance);
        }

        if (images == null || images.isEmpty() || w <= 0 || h <= 0) {
            setTitleText(titleText);
            return;
        }

        setText("");
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        // For a fixed-size view, the layout shrinks to the image ImageList.findImage picks. With w
        // 500, h 200 and a 400×100 image, the params become 400×100. A picked height of 0 becomes
        // WRAP_CONTENT.
        if (fixedSize) {
            Image image = ImageList.findImage(images, w, h, false);
            int newW = Math.min(image.getWidth(), w);
            int newH = Math.min(image.getHeight(), h);
            ViewGroup.LayoutParams p = getLayoutParams();
            p.width = newW;
            p.height = (newH == 0) ? ViewGroup.LayoutParams.WRAP_CONTENT : newH;
            setLayoutParams(p);
        }

        CustomViewTarget<TextView, Drawable> target = new CustomViewTarget<TextView, Drawable>(this) {
            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
            }

            @Override
            public void onLoadFailed(@Nullable Drawable error) {
                if (!TextUtils.isEmpty(titleText)) {
                    setText(titleText);
                    setVisibility(VISIBLE);
                } else {
                    setVisibility(GONE);
                }
                notifyLoaded(false);
            }

            // Shows the drawable with zero text size, so the empty text line does not add height
            // beside it. Centered text places the image below the empty text; any other alignment
            // places it on the left.
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                setText("");
                applySize();
                setTextSize(0);
                if (getTextAlignment() == TEXT_ALIGNMENT_CENTER) {
                    setCompoundDrawablesWithIntrinsicBounds(null, null, null, resource);
                } else {
                    setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
                }
                setVisibility(VISIBLE);
                notifyLoaded(true);
            }
        };
        // into returns the same target object, so the cast holds.
        imageTarget = (CustomViewTarget<TextView, Drawable>) Glide.with(this)
                .load(new ImageList(images))
                .centerInside()
                .override(w, h)
                .into(target);
    }

    /**
     * Uses the category percentage dimensions and the content object's own title.
     */
    public void bind(ContentObject contentObject, View sizeView) {
        bindWithDimens(contentObject, sizeView,
                R.dimen.category_title_images_width_percent,
                R.dimen.category_title_images_height_percent, null);
    }

    /**
     * Calculates the image size on given dimensions and renders the image.
     *
     * @param contentObject object where {@link ContentObject#getTitleImages()} is taken
     * @param sizeView view which gives the initial size before measure is made. A layout
     *                 listener is added to it, or to this view if a saved dimension is zero.
     * @param newTitle if not null, set as title text if title image loading fails or no images
     */
    public void bindWithDimens(
            ContentObject contentObject, View sizeView,
            @DimenRes int widthPercentRes,
            @DimenRes int heightPercentRes,
            @Nullable String newTitle)
    {
        bindWithOptions(contentObject, sizeView, false,
                widthPercentRes, heightPercentRes, newTitle);
    }

    /**
     * Calculates the image size on given dimensions and renders the image.
     *
     * @param contentObject object where {@link ContentObject#getTitleImages()} is taken
     * @param sizeView view which gives the initial size before measure is made. A layout
     *                 listener is added to it, or to this view if a saved dimension is zero
     *                 and fitHeight is false.
     * @param fitHeight if true, the height is fit to local target height rather than size determined by aspect ratio.
     * @param newTitle if not null, set as title text if title image loading fails or no images
     */
    public void bindWithOptions(
            ContentObject contentObject, View sizeView,
            boolean fitHeight,
            @DimenRes int widthPercentRes,
            @DimenRes int heightPercentRes,
            @Nullable String newTitle)
    {
        // Size saving is done here rather than in the constructor, because layout params are
        // normally assigned only when the view is added to a parent.
        ViewGroup.LayoutParams p = getLayoutParams();
        if (!sizeSaved && p != null) {
            this.savedWidth = p.width;
            this.savedHeight = p.height;
            sizeSaved = true;
            fixedSize = p.width != 0 && p.height != 0;
        }

        clearImage();
        List<Image> images = titleImagesEnabled ? contentObject.getTitleImages() : Collections.emptyList();
        String titleText = (newTitle == null) ? contentObject.getTitle() : newTitle;

        if (images == null || images.isEmpty()) {
            setTitleText(titleText);
        } else {
            // INVISIBLE rather than GONE keeps the view in layout, so its size can still be
            // measured and reported to the listener.
            setVisibility(INVISIBLE);

            Action2<Integer, Integer> action =
                    (w, h) -> computeAndLoad(widthPercentRes, heightPercentRes,
                            fitHeight, images, titleText, w, h);

            // Mirrors the checks in onLayoutChanged. A usable size loads now, before
            // loadSubscription is assigned, so this load does not cancel the listener set up
            // below.
            int w = sizeView.getWidth(), h = sizeView.getHeight();
            if (w > 0 && (h > 0 || (!fitHeight && savedHeight == ViewGroup.LayoutParams.WRAP_CONTENT))) {
                // If size is available, load immediately.
                action.call(w, h);
            }

            // Listen for layout changes; on this view if a saved dimension is zero.
            boolean layoutZero = savedWidth == 0 || savedHeight == 0;
            // This view is chosen only when fitHeight is false and a saved dimension is zero;
            // otherwise the size view is observed.
            View target = (!fitHeight && layoutZero) ? this : sizeView;
            loadSubscription = observeSize(target, fitHeight)
                    .subscribe(size -> invokeAction(action, size),
                            TitleImageTextView::logError);
        }
    }
}
