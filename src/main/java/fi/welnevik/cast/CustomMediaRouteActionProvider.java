/*
 * Builds the media route button with PlayerMediaRouteButtonStyle by wrapping the provider's
 * context in that theme.
 */
package fi.welnevik.cast;

import android.content.Context;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;

import fi.welnevik.R;

/**
 * Same as androidx version, but with custom style applied.
 */
public class CustomMediaRouteActionProvider extends MediaRouteActionProvider {

    public CustomMediaRouteActionProvider(Context context) {
        super(context);
    }

    @Override
    public MediaRouteButton onCreateMediaRouteButton() {
        Context context = new ContextThemeWrapper(getContext(), R.style.PlayerMediaRouteButtonStyle);
        // A null attribute set and a zero default style leave all styling to the wrapped theme.
        return new MediaRouteButton(context, null, 0);
    }
}
