package common;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import fi.welnevik.domain.User;
import fi.welnevik.domain.Video;

/**
 * Starts the older app's player for a video or channel: a free video, a channel or a signed-in viewer plays at
 * once; anything else asks the viewer to sign in first and then plays.
 */
public final class PlaybackLauncher {
    /** The older app's player screen, started by name as it has no manifest entry in this app. */
    private static final String PLAYER_ACTIVITY = "fi.welnevik.activities.PlayerActivity";

    private PlaybackLauncher() {
    }

    public static void launch(FragmentActivity activity, Video video, User user) {
        if (video == null) {
            return;
        }
        if (video.isFree() || video.isChannel() || (user != null && user.isLoggedIn())) {
            startPlayer(activity, video);
        } else {
            LoginRepository.waitForLogin(activity).take(1).subscribe(signedIn -> startPlayer(activity, video),
                    ErrorReporter::report);
        }
    }

    private static void startPlayer(FragmentActivity activity, Video video) {
        Intent intent = new Intent().setClassName(activity, PLAYER_ACTIVITY);
        intent.putExtra("extra_asset_id", video.getId());
        activity.startActivity(intent);
    }
}
