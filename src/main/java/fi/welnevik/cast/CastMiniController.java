/*
 * Extends the cast framework's mini controller fragment so that, on every resume, its title and
 * subtitle views get bold and medium typefaces. When a cast session is current, it also replaces
 * their texts with the current media title and a "casting to" line naming the device. Everything
 * runs inside one try block, so any failure leaves the views as the framework set them. Examples
 * are a missing view, media without metadata or a font that does not load.
 */
package fi.welnevik.cast;

import android.graphics.Typeface;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.widget.MiniControllerFragment;

import fi.welnevik.R;

/**
 * Minicontroller which allows custom fonts.
 */
public class CastMiniController extends MiniControllerFragment {

    @Override
    public void onResume() {
        // Runs the framework's own resume first, so the fonts and texts below are applied after
        // it.
        super.onResume();
        try {
            // Apply custom fonts to the mini controller texts.
            if (getView() != null && getContext() != null) {
                Typeface bold = ResourcesCompat.getFont(getContext(), R.font.fs_emeric_bold);
                Typeface regular = ResourcesCompat.getFont(getContext(), R.font.fs_emeric_medium);
                ((TextView) getView().findViewById(R.id.title_view)).setTypeface(bold);
                ((TextView) getView().findViewById(R.id.subtitle_view)).setTypeface(regular);
            }

            // The shared cast context is looked up on each resume rather than kept in a field.
            CastContext cc = CastContext.getSharedInstance(getContext());
            SessionManager sm = cc.getSessionManager();

            // Texts change only while a session is current. A session with no loaded media fails
            // on the metadata chain and ends in the catch below.
            if (sm != null && sm.getCurrentCastSession() != null) {
                ((TextView) getView().findViewById(R.id.title_view)).setText(
                    sm.getCurrentCastSession().getRemoteMediaClient().getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE));
                ((TextView) getView().findViewById(R.id.subtitle_view)).setText(
                    getString(R.string.ccl_casting_to_device, sm.getCurrentCastSession().getCastDevice().getFriendlyName()));
            }
        } catch (Exception e) {
            // Failures here are ignored.
        }
    }
}
