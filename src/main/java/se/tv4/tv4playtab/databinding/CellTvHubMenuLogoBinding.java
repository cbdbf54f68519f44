/*
 * Base type for the hub menu logo data binding; its constructor passes its arguments straight to
 * ViewDataBinding.
 */
package se.tv4.tv4playtab.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class CellTvHubMenuLogoBinding extends ViewDataBinding {
  public CellTvHubMenuLogoBinding(Object bindingComponent, View root, int localFieldCount) {
    super(bindingComponent, root, localFieldCount);
  }
}
