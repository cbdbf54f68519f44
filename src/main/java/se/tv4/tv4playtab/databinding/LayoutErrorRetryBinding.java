/*
 * Declares the error-retry binding's root ConstraintLayout and retry Button, handing the root view
 * to ViewDataBinding with no observed local fields.
 */
package se.tv4.tv4playtab.databinding;

import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class LayoutErrorRetryBinding extends ViewDataBinding {

  public final ConstraintLayout errorRetryRootView;
  public final Button retryButton;

  public LayoutErrorRetryBinding(Object bindingComponent, View root, ConstraintLayout errorRetryRootView, Button retryButton) {
    super(bindingComponent, root, 0);
    this.errorRetryRootView = errorRetryRootView;
    this.retryButton = retryButton;
  }

  /**
   * Always 0 here, not a layout resource id.
   */
  public static final int layoutId;

  static {
    layoutId = 0;
  }
}
