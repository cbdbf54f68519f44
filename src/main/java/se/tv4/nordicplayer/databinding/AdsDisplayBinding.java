package se.tv4.nordicplayer.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

public abstract class AdsDisplayBinding extends ViewDataBinding {
    public static final int bindingRootId = 0;
    public final FrameLayout adUiClip;
    public final FrameLayout adUiContainer;

    /**
     * Receives the two FrameLayouts found by AdsDisplayBindingImpl, clip first, container second.
     */
    public AdsDisplayBinding(Object obj, View view, FrameLayout frameLayout, FrameLayout frameLayout2) {
        super(obj, view, 0);
        this.adUiClip = frameLayout;
        this.adUiContainer = frameLayout2;
    }
}
