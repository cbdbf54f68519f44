package se.tv4.nordicplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.media3.ui.AspectRatioFrameLayout;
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

    /**
     * The binding's only view is the PlayerView itself, added to root when attachToRoot is set.
     */
    public static PlayerViewBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        PlayerView playerView = new PlayerView(inflater.getContext());
        // The player screen draws its own controls and takes the keys; the view only shows the video.
        playerView.setUseController(false);
        // It starts as NordicPlayerView's portrait state (portrait = true) has it: full width, height from the video.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        if (attachToRoot) {
            root.addView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return new PlayerViewBindingImpl(null, playerView, playerView);
    }
}
