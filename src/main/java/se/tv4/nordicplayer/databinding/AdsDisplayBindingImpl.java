/*
 * Concrete ads_display binding with no variables or observed fields. Construction maps the
 * layout's views into slots, registers the binding on its root and requests a rebind, and
 * executeBindings only clears the dirty flags under the binding's own lock.
 */
package se.tv4.nordicplayer.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import fi.welnevik.R;

public class AdsDisplayBindingImpl extends AdsDisplayBinding {
    /**
     * View ids to mapBindings slots: ad_ui_clip goes to slot 1 and ad_ui_container to slot 2; slot
     * 0 is the root.
     */
    public static final SparseIntArray sViewsWithIds;
    public long dirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.ad_ui_clip, 1);
        sViewsWithIds.put(R.id.ad_ui_container, 2);
    }

    public AdsDisplayBindingImpl(DataBindingComponent dataBindingComponent, View view) {
        // 3 is the slot count, the root plus the two id views; null means no included layouts.
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent, view, 3, null, sViewsWithIds));
    }

    private AdsDisplayBindingImpl(DataBindingComponent dataBindingComponent, View view, Object[] objArr) {
        super(dataBindingComponent, view, (FrameLayout) objArr[1], (FrameLayout) objArr[2]);
        // -1 sets every dirty bit; invalidateAll() then sets the flags to 1 and calls requestRebind().
        this.dirtyFlags = -1;
        ((FrameLayout) objArr[0]).setTag(null);
        // Storing the binding under R.id.dataBinding lets DataBindingUtil.getBinding find it from
        // the root view.
        view.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override // androidx.databinding.ViewDataBinding
    public final void executeBindings() {
        // This clears the flags and hasPendingBindings reports whether any remain; both lock on
        // this, the same monitor invalidateAll uses.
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

    @Override // androidx.databinding.ViewDataBinding
    public boolean setVariable(int variableId, Object variable) {
        // Reports every variable id as accepted and stores nothing.
        return true;
    }

    @Override // androidx.databinding.ViewDataBinding
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed, so a change never triggers a rebind.
        return false;
    }
}
