/*
 * Implements the error-retry binding for a layout without variables. invalidateAll raises bit 0x1
 * and requests a rebind, and executeBindings only clears that bit, so hasPendingBindings is true
 * just between those two calls.
 */
package se.tv4.tv4playtab.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.databinding.DataBindingComponent;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import fi.welnevik.R;

public class LayoutErrorRetryBindingImpl extends LayoutErrorRetryBinding {

    /**
     * Maps six layout ids to slots 1 to 6, including guidelines and texts that the abstract
     * binding does not hold; mapBindings needs a slot count above the largest index.
     */
    public static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.error_top_guideline, 1);
        sViewsWithIds.put(R.id.error_start_guideline, 2);
        sViewsWithIds.put(R.id.error_end_guideline, 3);
        sViewsWithIds.put(R.id.error_state_title, 4);
        sViewsWithIds.put(R.id.error_state_body, 5);
        sViewsWithIds.put(R.id.retry_button, 6);
    }

    public LayoutErrorRetryBindingImpl(Object bindingComponent, View root, ConstraintLayout layout, Button retryButton) {
        super(bindingComponent, root, layout, retryButton);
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
     * Zero at construction, since the constructor does not call invalidateAll.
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
    // Seven slots, because index 6 (retry_button) is the largest in sViewsWithIds.
    return mapBindings(bindingComponent, root, 7, null, sViewsWithIds);
  }
}
