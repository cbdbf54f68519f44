package fi.welnevik.customviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** The label in the top-right corner of the next item's image in the player's drawer (its text set in the layout). */
public class TopRightBannerView extends AppCompatTextView {
    public TopRightBannerView(Context context) {
        super(context);
    }

    public TopRightBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopRightBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
