/*
 * Implements the transparent spinner binding, which has no variables, so executeBindings only
 * resets the dirty flag that invalidateAll sets to 0x1. mapBindings gathers views into a two-slot
 * array using sViewsWithIds.
 */
package se.tv4.tv4playtab.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.databinding.DataBindingComponent;
import android.widget.RelativeLayout;

import fi.welnevik.R;

public class LayoutSpinnerTransparentBackgroundBindingImpl extends LayoutSpinnerTransparentBackgroundBinding {

    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The progress bar is mapped to slot 1 of the array, while the abstract binding keeps only
        // the RelativeLayout as a field.
        sViewsWithIds.put(R.id.progressBar, 1);
    }

    public LayoutSpinnerTransparentBackgroundBindingImpl(Object bindingComponent, View root, RelativeLayout layout) {
        super(bindingComponent, root, layout);
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Defaults to 0, so hasPendingBindings is false until invalidateAll runs.
     */
    public long mDirtyFlags;

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

  /** Maps the views of a root laid out from this binding's layout, for DataBinderMapperImpl. */
  public static Object[] mapBindings(DataBindingComponent bindingComponent, View root) {
    // Two slots are the minimum that holds index 1.
    return mapBindings(bindingComponent, root, 2, null, sViewsWithIds);
  }
}
