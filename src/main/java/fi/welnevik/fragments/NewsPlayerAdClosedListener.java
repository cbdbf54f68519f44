/*
 * Reacts to the in-app browser closing by walking the activity's fragment tree; each visible
 * NewsPlayerFragment gets updatePipForMute and a resume-requested playback event. @Parcel lets the
 * listener travel in a Parcel through its wrapper.
 */
package fi.welnevik.fragments;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import fi.welnevik.playback.PlaybackEvent;
import fi.welnevik.playback.WebBrowser;

import org.parceler.Parcel;

@Parcel
public class NewsPlayerAdClosedListener implements WebBrowser.BrowserCloseListener {

    private void notifyFragments(FragmentManager manager) {
        // Depth-first: only added, visible fragments are handled and descended into, so a hidden
        // parent skips its whole subtree, while a visible player nested in a visible parent is
        // reached through the parent's child manager.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.isAdded() && fragment.isVisible()) {
                if (fragment instanceof NewsPlayerFragment) {
                    ((NewsPlayerFragment)fragment).updatePipForMute();
                    ((NewsPlayerFragment) fragment).getEventSubject().onNext(new PlaybackEvent<>(PlaybackEvent.EventType.VIDEO_PLAYBACK_RESUME_REQUESTED));
                }
                notifyFragments(fragment.getChildFragmentManager());
            }
        }
    }

    @Override
    public void onBrowserClosed(Activity activity) {
        if (activity instanceof FragmentActivity) {
            notifyFragments(((FragmentActivity) activity).getSupportFragmentManager());
        } else {
            // Other activities have no support fragment manager, so nothing is resumed and only an
            // error is logged.
            Log.e("AdClosedListener", "Not a FragmentActivity: " + this);
        }
    }
}
