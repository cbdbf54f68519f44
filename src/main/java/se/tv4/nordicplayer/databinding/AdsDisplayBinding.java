/*
 * Abstract binding for the ads_display layout that exposes its two FrameLayouts, adUiClip and
 * adUiContainer; inflate inflates that layout and wraps the result in AdsDisplayBindingImpl with a
 * null DataBindingComponent.
 */
package se.tv4.nordicplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import fi.welnevik.R;

public abstract class AdsDisplayBinding extends ViewDataBinding {
    public static final int bindingRootId = 0;
    public final FrameLayout adUiClip;
    public final FrameLayout adUiContainer;

    public AdsDisplayBinding(Object obj, View view, FrameLayout frameLayout, FrameLayout frameLayout2) {
        // The 0 tells ViewDataBinding that this binding observes no fields.
        super(obj, view, 0);
        this.adUiClip = frameLayout;
        this.adUiContainer = frameLayout2;
    }

    public static AdsDisplayBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return new AdsDisplayBindingImpl(null, inflater.inflate(R.layout.ads_display, root, attachToRoot));
    }
}
