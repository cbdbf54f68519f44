/*
 * Implements the black-background spinner binding, which has no variables. invalidateAll sets bit
 * 0x1 and requests a rebind, executeBindings clears that bit, and mapBindings collects the
 * progressBar into a two-slot array.
 */
package se.tv4.tv4playtab.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.databinding.DataBindingComponent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import fi.welnevik.R;

public class LayoutSpinnerBlackBackgroundBindingImpl extends LayoutSpinnerBlackBackgroundBinding {

    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // progressBar goes to slot 1, which is why mapBindings below asks for two slots.
        sViewsWithIds.put(R.id.progressBar, 1);
    }

    public LayoutSpinnerBlackBackgroundBindingImpl(Object bindingComponent, View root, FrameLayout layout, ProgressBar progressBar) {
        super(bindingComponent, root, layout, progressBar);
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
     * 0 at construction; only invalidateAll makes hasPendingBindings return true, and
     * executeBindings resets it.
     */
    public long mDirtyFlags;

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  /** Maps the views of a root laid out from this binding's layout, for DataBinderMapperImpl. */
  public static Object[] mapBindings(DataBindingComponent bindingComponent, View root) {
    // The null includes argument means that no included layouts are mapped into the array.
    return mapBindings(bindingComponent, root, 2, null, sViewsWithIds);
  }
}
