/*
 * Declares the context menu sheet binding. It holds the title, subtitle, description and action
 * text views, the close button, the options container and an included spinner binding, plus five
 * bound values. The subclass implements the setters and turns them into text and visibility
 * changes. inflate goes through the data binding runtime for the context menu layout.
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

public abstract class FragmentContextMenuBinding extends ViewDataBinding {
  public static final int ZERO;

  public final TextView actionText;

  public final LinearLayout buttonsLayout;

  public final TextView closeButton;

  public final TextView descriptionText;

  public final TextView subtitleText;

  public final TextView titleText;

  public final ConstraintLayout contentLayout;

  /**
   * Binding of an included layout rather than a plain view; the subclass invalidates, checks and
   * executes it together with this binding.
   */
  public final LayoutSpinnerTransparentBackgroundBinding spinnerHolder;

  /**
   * May be null; the subclass treats null as false.
   */
  public Boolean mExpanded;

  public String mActionText;

  public String mSubtitle;

  public String mDescription;

  public String mTitle;

  static {
    ZERO = 0;
  }

  public FragmentContextMenuBinding(Object _bindingComponent, View _root, TextView titleText,
      TextView closeButton, TextView subtitleText, LinearLayout buttonsLayout,
      ConstraintLayout contentLayout, LayoutSpinnerTransparentBackgroundBinding spinnerHolder,
      TextView descriptionText, TextView actionText) {
    // Passes one as the local field count to the base.
    super(_bindingComponent, _root, 1);
    this.titleText = titleText;
    this.closeButton = closeButton;
    this.subtitleText = subtitleText;
    this.buttonsLayout = buttonsLayout;
    this.contentLayout = contentLayout;
    this.spinnerHolder = spinnerHolder;
    this.descriptionText = descriptionText;
    this.actionText = actionText;
  }

  public abstract void setExpanded(Boolean expanded);

  public abstract void setActionText(String actionText);

  public abstract void setSubtitle(String subtitle);

  public abstract void setDescription(String description);

  public abstract void setTitle(String title);

  public static FragmentContextMenuBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return (FragmentContextMenuBinding) ViewDataBinding.inflateInternal(inflater, fi.welnevik.R.layout.fragment_context_menu, root,
        attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
