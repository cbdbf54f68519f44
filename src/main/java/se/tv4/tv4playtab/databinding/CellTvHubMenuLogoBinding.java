package se.tv4.tv4playtab.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Data-binding base for the hub menu logo cell. CellTvHubMenuLogoBindingImpl extends it.
 */
public abstract class CellTvHubMenuLogoBinding extends ViewDataBinding {
  public CellTvHubMenuLogoBinding(int i, View view, Object obj) {
    super(i, view, obj);
  }
}
