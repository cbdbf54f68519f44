/*
 * Draws a progress bar as two views from an inflated layout, a background and a progress view
 * whose width is a fraction of the layout through a ConstraintLayout percent width. XML attributes
 * choose rounded or square drawables and whether a rounded bar keeps its background. The bar
 * starts invisible outside the editor and appears on the first nonzero progress.
 */
package fi.welnevik.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import fi.welnevik.R;

import common.ProgressBarStyleable;

import databinding.VideoProgressBarBinding;

public class VideoProgressBar extends ConstraintLayout {

    private View progressView;
    private boolean rounded;
    private boolean plainBackground;

    public VideoProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void init(final Context context, final AttributeSet attrs) {
        // Without attributes, as when created in code, both options default to false.
        if (attrs != null) {
            // Indices 0 and 1 below follow the order of ProgressBarStyleable.videoProgressBarAttrs.
            final TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, ProgressBarStyleable.videoProgressBarAttrs, 0, 0);
            try {
                rounded = styledAttributes.getBoolean(0, false);
                plainBackground = styledAttributes.getBoolean(1, false);
            } finally {
                styledAttributes.recycle();
            }
        } else {
            rounded = false;
            plainBackground = false;
        }

        final VideoProgressBarBinding binding = VideoProgressBarBinding.inflate(LayoutInflater.from(context), this);

        // plainBackground is read only for rounded bars; a square bar keeps the layout's own
        // background.
        if (rounded) {
            if (plainBackground) {
                binding.backgroundView.setBackground(null);
            } else {
                binding.backgroundView.setBackgroundResource(R.drawable.bg_progress_rounded_white);
            }
            
            binding.progressView.setBackgroundResource(R.drawable.bg_progress_rounded_red);
        } else {
            binding.progressView.setBackgroundResource(R.drawable.bg_progress_red);
        }

        this.progressView = binding.progressView;

        if (!isInEditMode()) {
            // Hidden at run time until setProgressWidth gets a nonzero value, but left visible in
            // the layout editor so the design preview shows it.
            setVisibility(INVISIBLE);
        }
    }

    public void setProgressWidth(final float progress, final int visibilityWhenZeroValue) {
        // Only an exact 0.0f takes this branch, and it leaves the previous width in place.
        if (progress == 0.0f) {
            setVisibility(visibilityWhenZeroValue);
            return;
        }

        final LayoutParams layoutParams = (LayoutParams)this.progressView.getLayoutParams();
        // Percent width is a fraction of the constraint width, e.g. 0.25 fills a quarter; the
        // value is passed through without clamping.
        layoutParams.matchConstraintPercentWidth = progress;
        this.progressView.setLayoutParams(layoutParams);
        setVisibility(VISIBLE);
    }

    public void setProgress(final float progress) {
        // Zero progress removes the bar from layout with GONE rather than keeping its space.
        this.setProgressWidth(progress, View.GONE);
    }
}
