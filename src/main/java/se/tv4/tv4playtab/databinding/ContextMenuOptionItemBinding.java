/*
 * Declares the data-bound context menu option row. It keeps the icon view and two bound values,
 * content description and icon resource id. The generated subclass implements the setters, which
 * store those values and schedule a rebind. inflate goes through the data binding runtime, which
 * builds the subclass for this layout.
 */
package se.tv4.tv4playtab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class ContextMenuOptionItemBinding extends ViewDataBinding {
  public static final int ZERO;

  public final ImageView icon;

  public String mContentDescription;

  public Integer mIconResId;

  static {
    ZERO = 0;
  }

  /**
   * Passes zero as the local field count, so no observable fields are watched.
   */
  public ContextMenuOptionItemBinding(Object _bindingComponent, View _root, ImageView icon) {
    super(_bindingComponent, _root, 0);
    this.icon = icon;
  }

  public String getContentDescription() {
    return mContentDescription;
  }

  public Integer getIconResId() {
    return mIconResId;
  }

  public abstract void setContentDescription(String contentDescription);

  public abstract void setIconResId(Integer iconResId);

  public static ContextMenuOptionItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return (ContextMenuOptionItemBinding) ViewDataBinding.inflateInternal(inflater, fi.welnevik.R.layout.context_menu_option_item, root,
        attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
