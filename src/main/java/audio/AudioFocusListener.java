/*
 * Focus-change listener with no state, whose callback takes any focus code and returns at once
 * without acting on it.
 */
package audio;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public AudioFocusListener() {
    }

    // Focus changes are ignored.
    @Override
    public final void onAudioFocusChange(int focusChange) {
    }
}
