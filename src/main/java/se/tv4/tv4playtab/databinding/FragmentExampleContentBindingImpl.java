package se.tv4.tv4playtab.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.leanback.widget.BrowseFrameLayout;

import fi.welnevik.R;

public class FragmentExampleContentBindingImpl extends FragmentExampleContentBinding {

  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  /**
   * Starts at 0, and the constructor never calls invalidateAll, so hasPendingBindings is false
   * until something does.
   */
  public long mDirtyFlags;

  static {
    sViewsWithIds.put(R.id.content_button, 1);
  }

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

  /**
   * There are no variables to bind, so a pass only clears the flags.
   */
  @Override
  public final void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
