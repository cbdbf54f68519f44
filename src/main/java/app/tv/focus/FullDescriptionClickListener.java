package app.tv.focus;

import android.view.View;

import se.tv4.tv4play.ui.common.widgets.cards.TV4FullDescriptionCard;

/**
 * Holds no state, so one instance can serve any number of views.
 */
public final class FullDescriptionClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        // Only reads the card's static value; the click itself is consumed without action.
        int defaultFlags = TV4FullDescriptionCard.$stable;
    }
}
