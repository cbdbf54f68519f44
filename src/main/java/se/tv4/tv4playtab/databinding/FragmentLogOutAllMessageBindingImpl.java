/*
 * Implements the log-out-all message binding, which has no bound values. It maps eight views and
 * passes the close and OK buttons to the base. It then registers itself on the root and requests
 * one pass, which only clears the dirty flag. The other mapped views, such as the title and
 * description, are located but not kept.
 */
package se.tv4.tv4playtab.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;

import fi.welnevik.R;

public class FragmentLogOutAllMessageBindingImpl extends FragmentLogOutAllMessageBinding {

  public long mDirtyFlags = -1L;
  public static final SparseIntArray sViewsWithIds;
  static {
    // Seven id-only views are placed in slots 1 to 7; slot 0 is the NestedScrollView root.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.root_container, 1);
    sViewsWithIds.put(R.id.drawer_handle, 2);
    sViewsWithIds.put(R.id.title_text_view, 3);
    sViewsWithIds.put(R.id.description_text_view, 4);
    sViewsWithIds.put(R.id.bottom_sheet_gap, 5);
    sViewsWithIds.put(R.id.ok_button, 6);
    sViewsWithIds.put(R.id.close_button, 7);
  }

  public FragmentLogOutAllMessageBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
  }

  private FragmentLogOutAllMessageBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot 7 is the close button and slot 6 the OK button, matching sViewsWithIds.
    super(root, (TextView) bindings[7]
        , (TextView) bindings[6]
        , bindingComponent);
    ((NestedScrollView) bindings[0]).setTag(null);
    root.setTag(R.id.dataBinding, this);
    // Sets the single dirty bit, so hasPendingBindings is true until the first pass runs.
    invalidateAll();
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
}
