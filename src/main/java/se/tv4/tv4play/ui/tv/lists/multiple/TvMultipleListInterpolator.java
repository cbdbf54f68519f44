package se.tv4.tv4play.ui.tv.lists.multiple;

import android.view.animation.Interpolator;

public final class TvMultipleListInterpolator implements Interpolator {
    public TvMultipleListInterpolator() {
    }

    /**
     * Example: 0.25 maps to 0.5; 0.5 and above map to 1.
     */
    @Override
    public final float getInterpolation(float f) {
        // runs at double speed, then holds at the end value
        return Math.min(1.0f, f * 2.0f);
    }
}
