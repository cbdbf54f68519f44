package fi.welnevik.util;

import android.app.Activity;
import android.media.AudioManager;

/** Sets up an older-app screen that plays video: its volume keys change the media volume. */
public final class ActivitySetup {
    private ActivitySetup() {
    }

    public static void applyTo(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
}
