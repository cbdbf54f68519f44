package se.tv4.tv4playtab.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class FragmentTvContextMenuBinding extends ViewDataBinding {
  public static final int ZERO;

  public final TextView descriptionText;

  public final TextView titleText;

  public final LinearLayout buttonsLayout;

  public final ConstraintLayout rootLayout;

  /**
   * Null counts as not expanded. True makes buttonsLayout INVISIBLE.
   */
  public Boolean mExpanded;

  public String mDescription;

  public String mTitle;

  static {
    ZERO = 0;
  }

  public FragmentTvContextMenuBinding(Object _bindingComponent, View _root,
      TextView descriptionText, TextView titleText,
      LinearLayout buttonsLayout, ConstraintLayout rootLayout) {
    super(_bindingComponent, _root, 0);
    this.descriptionText = descriptionText;
    this.titleText = titleText;
    this.buttonsLayout = buttonsLayout;
    this.rootLayout = rootLayout;
  }

  public abstract void setExpanded(Boolean expanded);

  public abstract void setDescription(String description);

  public abstract void setTitle(String title);
}
