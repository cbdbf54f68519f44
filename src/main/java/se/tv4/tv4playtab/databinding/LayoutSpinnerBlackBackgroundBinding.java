/*
 * Declares a binding that holds a FrameLayout named root and a ProgressBar, passes the inflated
 * view to ViewDataBinding with no observed local fields, and always sets layoutId to 0.
 */
package se.tv4.tv4playtab.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.databinding.ViewDataBinding;

public abstract class LayoutSpinnerBlackBackgroundBinding extends ViewDataBinding {

  public final FrameLayout root;
  public final ProgressBar progressBar;

  public LayoutSpinnerBlackBackgroundBinding(Object bindingComponent, View view, FrameLayout root, ProgressBar progressBar) {
    super(bindingComponent, view, 0);
    this.root = root;
    this.progressBar = progressBar;
  }

  public static final int layoutId;

  static {
    layoutId = 0;
  }
}
