/*
 * Implements the example content binding, which has no bound variables. The dirty flag only
 * records that a rebind was requested, and executeBindings just clears it. The views come in
 * through the constructor. The static mapBindings helper maps a laid-out root into two slots, with
 * the button found by its id.
 */
package se.tv4.tv4playtab.databinding;

import android.util.SparseIntArray;
import android.view.View;
import androidx.databinding.DataBindingComponent;
import android.widget.Button;

import androidx.leanback.widget.BrowseFrameLayout;

import fi.welnevik.R;

public class FragmentExampleContentBindingImpl extends FragmentExampleContentBinding {

  /**
   * Views found by id rather than by binding tag; content_button goes to slot 1.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  public long mDirtyFlags;

  static {
    sViewsWithIds.put(R.id.content_button, 1);
  }

  /**
   * Takes the views directly. It neither tags the root nor calls invalidateAll, so mDirtyFlags
   * starts at 0.
   */
  public FragmentExampleContentBindingImpl(Object bindingComponent, View root,
      BrowseFrameLayout layout, Button button) {
    super(bindingComponent, root, layout, button);
  }

  @Override
  public final void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public final void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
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
    // Two slots, with content_button placed in slot 1 as sViewsWithIds defines.
    return mapBindings(bindingComponent, root, 2, null, sViewsWithIds);
  }
}
