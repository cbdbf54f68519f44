package se.tv4.nordicplayer.databinding;

import android.view.View;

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
     * Leaves dirtyFlags at 0 and does not call h(); DataBinderMapperImpl.b sets the flags, clears
     * the tag and calls h() after construction.
     */
    public PlayerViewBindingImpl(Object obj, View view, PlayerView playerView) {
        super(obj, view, playerView);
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
