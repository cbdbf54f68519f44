package se.tv4.tv4playtab.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

public abstract class ContextMenuOptionItemBinding extends ViewDataBinding {
  /**
   * Set in the static block, so it is not a compile-time constant and other classes read it at run
   * time instead of inlining 0.
   */
  public static final int ZERO;

  public final ImageView icon;

  public String mContentDescription;

  /**
   * The implementation binds a null id as 0.
   */
  public Integer mIconResId;

  static {
    ZERO = 0;
  }

  public ContextMenuOptionItemBinding(Object _bindingComponent, View _root, ImageView icon) {
    super(_bindingComponent, _root, 0);
    this.icon = icon;
  }

  public abstract void setContentDescription(String contentDescription);

  public abstract void setIconResId(Integer iconResId);
}
