package app.tv.focus;

import android.view.View;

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
                // Returning true marks the long press as handled, so no click follows it and no
                // context menu opens.
                return true;
            // Every variant other than 0 lands here, including negative values.
            default:
                return true;
        }
    }
}
