/*
 * Declares the TV variant of the option row binding. It carries the same two bound values, content
 * description and icon resource id, but here both the icon and the title views live in the base
 * class. The generated subclass fills in the setters, and inflate asks the data binding runtime to
 * build it from the TV option layout.
 */
package se.tv4.tv4playtab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class ContextMenuTvOptionItemBinding extends ViewDataBinding {
  public static final int ZERO;

  public final ImageView icon;

  public final TextView title;

  public String mContentDescription;

  public Integer mIconResId;

  static {
    ZERO = 0;
  }

  /**
   * Zero local fields are passed, so nothing observable is tracked; title arrives already mapped
   * from the layout.
   */
  public ContextMenuTvOptionItemBinding(Object _bindingComponent, View _root, ImageView icon,
      TextView title) {
    super(_bindingComponent, _root, 0);
    this.icon = icon;
    this.title = title;
  }

  public String getContentDescription() {
    return mContentDescription;
  }

  public Integer getIconResId() {
    return mIconResId;
  }

  public abstract void setContentDescription(String contentDescription);

  public abstract void setIconResId(Integer iconResId);

  public static ContextMenuTvOptionItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return (ContextMenuTvOptionItemBinding) ViewDataBinding.inflateInternal(inflater, fi.welnevik.R.layout.context_menu_tv_option_item, root,
        attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
