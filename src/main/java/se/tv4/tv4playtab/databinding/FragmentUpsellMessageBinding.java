/*
 * Declares the upsell message binding. It holds the button, message and title text views, and
 * keeps message and title values whose setters a subclass implements.
 */
package se.tv4.tv4playtab.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class FragmentUpsellMessageBinding extends ViewDataBinding {
  public static final int ZERO;

  public final TextView buttonView;

  public final TextView messageView;

  public final TextView titleView;

  public String mMessage;

  public String mTitle;

  static {
    ZERO = 0;
  }

  public FragmentUpsellMessageBinding(View root, TextView buttonView, TextView messageView,
      TextView titleView, Object bindingComponent) {
    // Zero local fields are passed. The binding component arrives last in this constructor but
    // goes first to the base.
    super(bindingComponent, root, 0);
    this.buttonView = buttonView;
    this.messageView = messageView;
    this.titleView = titleView;
  }

  public abstract void setMessage(String message);

  public abstract void setTitle(String title);
}
