package app.tv.focus;

import android.view.View;

/**
 * Holds no state, so one instance can serve any number of views.
 */
public final class FullDescriptionClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        // The click is consumed without action.
    }
}
