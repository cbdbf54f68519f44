/*
 * Declares the log-out-all message sheet binding, which exposes its close and OK buttons and binds
 * no values.
 */
package se.tv4.tv4playtab.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class FragmentLogOutAllMessageBinding extends ViewDataBinding {
  public static final int ZERO;

  public final TextView closeButton;

  public final TextView okButton;

  static {
    ZERO = 0;
  }

  public FragmentLogOutAllMessageBinding(View root, TextView closeButton, TextView okButton,
      Object bindingComponent) {
    // The binding component comes last in this constructor but is passed first to the base, with
    // zero local fields.
    super(bindingComponent, root, 0);
    this.closeButton = closeButton;
    this.okButton = okButton;
  }
}
