package app.tv.focus;

import android.view.View;

import se.tv4.tv4play.ui.common.widgets.cards.TV4FullDescriptionCard;
import se.tv4.tv4play.ui.mobile.web.WebViewFragment;

public final class CardLongClickListener implements View.OnLongClickListener {
    // Selects which view this listener was created for: 0 = description card, otherwise web view.
    public final int variant;

    public CardLongClickListener(int variant) {
        this.variant = variant;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.variant) {
            case 0:
                int defaultFlags = TV4FullDescriptionCard.$stable;
                // Returning true marks the long press as handled, so no click follows it and no
                // context menu opens.
                return true;
            // Every variant other than 0 lands here, including negative values.
            default:
                int stableFlags = WebViewFragment.$stable;
                return true;
        }
    }
}
