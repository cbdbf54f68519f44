/*
 * Declares the TV context menu binding. It keeps the title and description text views, the options
 * container and the root layout, along with three bound values: expanded, description and title.
 * The subclass implements the setters, which drive text and visibility. inflate builds the binding
 * through the data binding runtime from the TV context menu layout.
 */
package se.tv4.tv4playtab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class FragmentTvContextMenuBinding extends ViewDataBinding {
  public static final int ZERO;

  public final TextView descriptionText;

  public final TextView titleText;

  /**
   * Also returned by getMenuOptionsContainer; the subclass makes it INVISIBLE when expanded is
   * true.
   */
  public final LinearLayout buttonsLayout;

  public final ConstraintLayout rootLayout;

  public Boolean mExpanded;

  public String mDescription;

  public String mTitle;

  static {
    ZERO = 0;
  }

  public FragmentTvContextMenuBinding(Object _bindingComponent, View _root,
      TextView descriptionText, TextView titleText,
      LinearLayout buttonsLayout, ConstraintLayout rootLayout) {
    // Zero local fields are passed, so no observables are tracked.
    super(_bindingComponent, _root, 0);
    this.descriptionText = descriptionText;
    this.titleText = titleText;
    this.buttonsLayout = buttonsLayout;
    this.rootLayout = rootLayout;
  }

  /** The container the menu options are added to. */
  public LinearLayout getMenuOptionsContainer() {
    return buttonsLayout;
  }

  /**
   * Returns the boxed value as set, which is null until setExpanded is called; the subclass treats
   * null as false.
   */
  public Boolean isExpanded() {
    return mExpanded;
  }

  public abstract void setExpanded(Boolean expanded);

  public abstract void setDescription(String description);

  public abstract void setTitle(String title);

  public static FragmentTvContextMenuBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return (FragmentTvContextMenuBinding) ViewDataBinding.inflateInternal(inflater, fi.welnevik.R.layout.fragment_tv_context_menu, root,
        attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
