/*
 * Implements the hub menu logo data binding with no variables and no observed fields, so its only
 * state is the dirty flag. The public constructor maps views by id, tags the root with this
 * binding and calls invalidateAll. invalidateAll marks the binding dirty and requests a rebind,
 * and executeBindings then only clears the flag.
 */
package se.tv4.tv4playtab.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import fi.welnevik.R;

public class CellTvHubMenuLogoBindingImpl extends CellTvHubMenuLogoBinding {
  /**
   * Maps menu_image to slot 1 of the mapped bindings array; slot 0 holds the root
   * ConstraintLayout.
   */
  public static final SparseIntArray idIndexes = new SparseIntArray();

  static {
    idIndexes.put(R.id.menu_image, 1);
  }

  /**
   * Starts at -1, becomes 1 after invalidateAll and 0 after executeBindings. hasPendingBindings
   * reports true for any non-zero value.
   */
  public long dirtyFlags = -1;

  public CellTvHubMenuLogoBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The 2 is the size of the bindings array: one slot for the root and one for menu_image.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, idIndexes));
  }

  // The bindings are mapped before the superclass constructor runs.
  private CellTvHubMenuLogoBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0);
    ImageView menuImage = (ImageView) bindings[1];
    ((ConstraintLayout) bindings[0]).setTag(null);
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public final void executeBindings() {
    synchronized (this) {
      dirtyFlags = 0;
    }
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // With zero local fields nothing is observed, so no field change ever triggers a rebind.
    return false;
  }
}
