/*
 * Positions a bubble above a seek bar's scrubber that shows the formatted time of the scrub
 * position and, where a TrickPlay exists for the video, a preview image for that position.
 * updateScrubPosition places the bubble with layout margins and then pushes the position into a
 * BehaviorSubject. A switchMap pipeline over that subject fetches previews and hands them to
 * showPreview on the main thread. obtainTrickPlay keeps one TrickPlay per video id. reset() tears
 * the pipeline down, so the next update builds a new one.
 */
package fi.welnevik.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import fi.welnevik.R;
import fi.welnevik.domain.Video;
import fi.welnevik.playback.PlayerUtilKt;
import fi.welnevik.playback.TrickPlay;
import fi.welnevik.playback.TrickPlayManager;

import databinding.TrickPlayBinding;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.subjects.BehaviorSubject;

/**
 * A view showing trick play preview and time on seek bar move.
 */
public class TrickPlayView extends BubbleView {

    /**
     * Inflated once in the constructor; the layout holds the preview image and the time text that
     * every method below updates.
     */
    private TrickPlayBinding binding;

    // State
    @Nullable private TrickPlay trickPlay;
    /**
     * Set by showPreview and cleared only when obtainTrickPlay switches to another video;
     * hidePreview leaves it set.
     */
    private boolean previewShown = false;

    // RxJava
    @Nullable private Subscription subscription = null;
    /**
     * Null means no preview pipeline exists; updateScrubPosition creates it lazily and reset()
     * drops it.
     */
    @Nullable private BehaviorSubject<Long> positionSubject = null;

    // Initialization

    @Nullable private TrickPlay obtainTrickPlay(@Nullable Video video, long videoDurationMs) {
        // These cases show the bubble with time only, because the caller treats a null result as
        // no preview available.
        if (video == null || video.isLive() || videoDurationMs <= 0 || video.isSpoiling()) {
            return null;
        }

        // The cached TrickPlay is reused while the asset id matches, so its start, duration and
        // loaded previews last across scrub updates for the same video.
        if (trickPlay == null || trickPlay.getAssetId() != video.getId()) {
            trickPlay = TrickPlayManager.getInstance(binding.getRoot().getContext().getApplicationContext()).getTrickPlay(video.getId());
            // Converts the on-demand start from seconds to milliseconds, e.g. 12.5 s becomes 12500
            // ms.
            trickPlay.setVideoStartMs(Math.round(video.getOnDemandTimeBeginPositionInSeconds() * 1000.0));
            trickPlay.setVideoDurationMs(videoDurationMs);
            // A new video starts with the preview hidden, so the first pipeline built for it hides
            // any image left from the earlier video.
            previewShown = false;
        }

        return trickPlay;
    }

    public TrickPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateBinding(context);
    }

    private void inflateBinding(Context context) {
        binding = TrickPlayBinding.inflate(LayoutInflater.from(context), this);
    }

    // Previews

    private static Observable<Bitmap> fetchPreview(TrickPlay trickPlay, int previewWidth, Long position) {
        return trickPlay.getPreviewImage(position, previewWidth);
    }


    /**
     * A null image from the fetch falls back to the time-only layout instead of leaving a stale
     * image on screen.
     */
    private void showPreview(int previewMaxWidth, Bitmap preview) {
        if (preview == null) {
            hidePreview();
            return;
        }

        // Update preview image height
        ViewGroup.LayoutParams layoutParams = binding.previewImage.getLayoutParams();
        // Keeps the image's aspect ratio at the bubble's width, e.g. a 160x90 preview at width 320
        // gives height round(90/160*320) = 180.
        layoutParams.height = Math.round((float)preview.getHeight() / preview.getWidth() * previewMaxWidth);
        binding.previewImage.setLayoutParams(layoutParams);

        // Minimize padding for time
        int paddingVertical = binding.getRoot().getResources().getDimensionPixelOffset(R.dimen.padding_micro);
        binding.timeText.setPadding(
                binding.timeText.getPaddingLeft(),
                paddingVertical,
                binding.timeText.getPaddingRight(),
                paddingVertical
        );

        binding.previewImage.setImageBitmap(preview);
        binding.previewImage.setVisibility(View.VISIBLE);

        // Makes the bubble itself visible again after reset() has set it to INVISIBLE.
        setVisibility(View.VISIBLE);

        this.previewShown = true;
    }

    /**
     * Time-only layout: collapses the image, restores the larger time padding, and still shows the
     * bubble.
     */
    private void hidePreview() {
        // Reset preview image height
        ViewGroup.LayoutParams layoutParams = binding.previewImage.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        binding.previewImage.setLayoutParams(layoutParams);

        // Revert padding for time
        int paddingVertical = binding.getRoot().getResources().getDimensionPixelOffset(R.dimen.padding_small);
        binding.timeText.setPadding(
                binding.timeText.getPaddingLeft(),
                paddingVertical,
                binding.timeText.getPaddingRight(),
                paddingVertical
        );

        binding.previewImage.setVisibility(View.GONE);

        setVisibility(View.VISIBLE);
    }

    /** Stops loading previews and hides the view. */
    public void reset() {
        if (this.subscription != null) {
            this.subscription.unsubscribe();
        }
        // With the subject gone, the next updateScrubPosition builds a fresh pipeline that
        // captures the current TrickPlay and width.
        this.positionSubject = null;
        setVisibility(INVISIBLE);
    }

    public void preloadPreviews(Video video, long position, long videoDurationMs) {
        final TrickPlay trickPlay = obtainTrickPlay(video, videoDurationMs);
        // Zero until the image view has been laid out; preloading is skipped then because previews
        // are scaled to this width.
        final int previewMaxWidth = binding.previewImage.getWidth();
        if (trickPlay != null && previewMaxWidth > 0) {
            trickPlay.preload(position, 300000L, previewMaxWidth);
        }
    }

    public void updateScrubPosition(SeekBar seekBar, ViewGroup seekerLayout, Video video, long position, long videoDurationMs) {
        TrickPlayView v = this;

        final int scrubberSize = getResources().getDimensionPixelSize(R.dimen.seek_bar_scrubber_size);
        // The distance the scrubber centre can travel, e.g. width 1000, paddings 16 and 16,
        // scrubber 24 gives 944; zero or less means nothing useful to place.
        final int seekAreaSize = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight() - scrubberSize;
        if (seekAreaSize <= 0) {
            // View is not even drawn or is just blipping in and out
            return;
        }

        // Get scrubber position
        final Rect rect = new Rect();
        // The seek bar's drawing rect in its own coordinates, which the following call moves into
        // seekerLayout's coordinates.
        seekBar.getDrawingRect(rect);

        // Map seek bar coordinates to seeker layout coordinates
        seekerLayout.offsetDescendantRectToMyCoords(seekBar, rect);

        // Seek bar's left edge + padding + scrubber center + progress offset
        final int seekerX = rect.left + seekBar.getPaddingLeft() + scrubberSize / 2 + Math.round((float)seekBar.getProgress() / seekBar.getMax() * seekAreaSize);
        // For rect.left 0, left padding 16, scrubber 24 and progress 50 of 100 over 944 px,
        // seekerX is 0 + 16 + 12 + 472 = 500.
        final int seekerY = rect.top;

        // Resolved before layout so the time is placed even when it returns null.
        final TrickPlay trickPlay = obtainTrickPlay(video, videoDurationMs);

        final int previewWidth = v.getWidth();
        final int previewHeight = v.getHeight();
        final int previewMaxWidth = binding.previewImage.getWidth();

// TODO Handle case where preview is wider than allowed ? handle in getPreviewImage ??
        binding.timeText.setText(PlayerUtilKt.formatTime(position, true));

        final Resources res = binding.getRoot().getResources();
        final int bubbleSpacer = res.getDimensionPixelOffset(R.dimen.trick_play_margin_horizontal);

        // #### Check horizontal bounds ####

        // Card left edge target before checking bounds
        final int previewLeftTentative = (seekerX - previewWidth / 2);
        // Minimum value for previewLeft to keep it on allowed area
        final int minPreviewLeft = bubbleSpacer;
        // Maximum value for previewLeft to keep it on allowed area
        final int maxPreviewLeft = seekerLayout.getWidth() - seekerLayout.getPaddingLeft() - seekerLayout.getPaddingRight() - previewWidth - bubbleSpacer;
        // Default dimension for seek bar's progress bar
        final int defaultSeekHeight = res.getDimensionPixelOffset(R.dimen.trick_play_margin_seek_bar);
        // TrickPlay's bottom edge
        final int previewBottom = seekerLayout.getHeight() - seekerLayout.getPaddingBottom() - seekerY - defaultSeekHeight;

        // Sanitize view bounds
        final int previewLeft = Math.min(Math.max(minPreviewLeft, previewLeftTentative), maxPreviewLeft);

        // Apply modified parameters

        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        // The bubble is centred on seekerX, then clamped, e.g. layout width 1080 without padding,
        // bubble 200, spacer 16 gives range 16..864; seekerX 20 gives 16 and seekerX 1000 gives
        // 864. When the range is empty, the max bound wins because it is applied last.
        params.leftMargin = previewLeft;
        // The distance from the layout's padded bottom to the seek bar's top, less the seek bar
        // margin, so the bubble sits just above the bar.
        params.bottomMargin = previewBottom;

        v.setLayoutParams(params);

        // Preloaded images are down-scaled according to this width
        if (trickPlay == null || previewWidth == 0 || previewHeight == 0 || seekerLayout.getWidth() - seekerLayout.getPaddingLeft() - seekerLayout.getPaddingRight() <= 0 || previewMaxWidth == 0) {
            // TrickPlay is not available; fallback to only showing time
            hidePreview();
            // Margins and time text are already applied, so the bubble still shows the time.
            return;
        }

        // The pipeline captures this trickPlay and previewMaxWidth, and keeps using them until
        // reset() clears the subject.
        if (positionSubject == null) {
            // Delegate image fetching to RxJava
            positionSubject = BehaviorSubject.create();

            // If a preview is already showing, it stays until the new image arrives, which avoids
            // a flicker to time-only.
            if (!previewShown) {
                hidePreview();
            }

            // switchMap drops the fetch for an older position once a newer one arrives,
            // onBackpressureLatest keeps only the newest image, and delivery moves to the main
            // thread because showPreview changes views.
            subscription = positionSubject.switchMap(seekPosition -> fetchPreview(trickPlay, previewMaxWidth, seekPosition))
                    .onBackpressureLatest()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(preview -> showPreview(previewMaxWidth, preview));
        }

        // Each call emits once, and the BehaviorSubject also holds this as its latest value.
        positionSubject.onNext(position);
    }
}
