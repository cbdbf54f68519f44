package se.tv4.nordicplayer.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.media3.ui.PlayerView;

public abstract class PlayerViewBinding extends ViewDataBinding {
    public static final int bindingRootId = 0;
    public final PlayerView playerView;

    /**
     * super receives 0 as its first argument, as in AdsDisplayBinding.
     */
    public PlayerViewBinding(Object obj, View view, PlayerView playerView) {
        super(obj, view, 0);
        this.playerView = playerView;
    }
}
