package se.tv4.tv4playtab.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Data-binding base with five fixed view fields and no bound values.
 */
public abstract class LayoutClipDetailsBinding extends ViewDataBinding {

  /**
   * Holds the layout given as the third constructor argument. The icon image is moreInfoIconView.
   */
  public final ConstraintLayout clipItemMoreInfoIcon;
  public final TextView clipItemProgram;
  public final ImageView moreInfoIconView;
  public final TextView clipItemTitle;
  public final TextView clipItemBroadcastDate;

  public LayoutClipDetailsBinding(Object bindingComponent, View root, ConstraintLayout clipItemMoreInfoIcon, TextView clipItemProgram, ImageView moreInfoIconView, TextView clipItemTitle, TextView clipItemBroadcastDate) {
    super(bindingComponent, root, 0);
    this.clipItemMoreInfoIcon = clipItemMoreInfoIcon;
    this.clipItemProgram = clipItemProgram;
    this.moreInfoIconView = moreInfoIconView;
    this.clipItemTitle = clipItemTitle;
    this.clipItemBroadcastDate = clipItemBroadcastDate;
  }

  public static final int layoutId;

  static {
    layoutId = 0;
  }
}
