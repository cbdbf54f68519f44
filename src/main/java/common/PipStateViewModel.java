package common;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The older app's screen state that decides whether its playing video may shrink into picture-in-picture: a
 * page scrolled past its player, a player in full screen. Shared by the activity's fragments.
 */
public class PipStateViewModel extends ViewModel {
    private final MutableLiveData<Boolean> scrolled = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> fullscreen = new MutableLiveData<>(false);

    public void setScrolled(boolean value) {
        scrolled.setValue(value);
    }

    public void setFullscreen(boolean value) {
        fullscreen.setValue(value);
    }
}
