package se.tv4.nordicplayer.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.media3.ui.PlayerView;

public class PlayerViewBindingImpl extends PlayerViewBinding {
    public long dirtyFlags;

    @Override // androidx.databinding.ViewDataBinding
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override // androidx.databinding.ViewDataBinding
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    /**
     * Leaves dirtyFlags at 0 and does not call invalidateAll(); DataBinderMapperImpl.getDataBinder
     * sets the flags, clears the tag and calls invalidateAll() after construction.
     */
    public PlayerViewBindingImpl(Object obj, View view, PlayerView playerView) {
        super(obj, view, playerView);
    }

    /** The layout's views that carry binding tags (the PlayerView first), as DataBinderMapperImpl needs them. */
    public static Object[] mapBindings(DataBindingComponent component, View root) {
        return mapBindings(component, root, 1, null, null);
    }

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
