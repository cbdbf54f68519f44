/*
 * Declares the transparent spinner binding's RelativeLayout, and binds an existing view through
 * the library's lookup by layout id.
 */
package se.tv4.tv4playtab.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import fi.welnevik.R;

public abstract class LayoutSpinnerTransparentBackgroundBinding extends ViewDataBinding {

  public final RelativeLayout backgroundView;

  public LayoutSpinnerTransparentBackgroundBinding(Object bindingComponent, View root, RelativeLayout backgroundView) {
    super(bindingComponent, root, 0);
    this.backgroundView = backgroundView;
  }

  public static LayoutSpinnerTransparentBackgroundBinding bind(final View view) {
    // Uses the default binding component set on DataBindingUtil; the cast throws
    // ClassCastException if the lookup for this layout id yields a different binding type.
    final DataBindingComponent bindingComponent = DataBindingUtil.getDefaultComponent();
      return (LayoutSpinnerTransparentBackgroundBinding) bind(bindingComponent, view, R.layout.layout_spinner_transparent_background);
  }

}
