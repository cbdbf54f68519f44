/*
 * Declares the clip details binding's five views, plus a bind method that looks them up by id in
 * an inflated view and hands them to LayoutClipDetailsBindingImpl.
 */
package se.tv4.tv4playtab.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import fi.welnevik.R;

public abstract class LayoutClipDetailsBinding extends ViewDataBinding {

  public final ConstraintLayout clipItemMoreInfoIcon;
  public final TextView clipItemProgram;
  public final ImageView moreInfoIconView;
  public final TextView clipItemTitle;
  public final TextView clipItemBroadcastDate;

  public LayoutClipDetailsBinding(Object bindingComponent, View root, ConstraintLayout clipItemMoreInfoIcon, TextView clipItemProgram, ImageView moreInfoIconView, TextView clipItemTitle, TextView clipItemBroadcastDate) {
    // The 0 tells ViewDataBinding that this layout observes no local fields.
    super(bindingComponent, root, 0);
    this.clipItemMoreInfoIcon = clipItemMoreInfoIcon;
    this.clipItemProgram = clipItemProgram;
    this.moreInfoIconView = moreInfoIconView;
    this.clipItemTitle = clipItemTitle;
    this.clipItemBroadcastDate = clipItemBroadcastDate;
  }

  /** Binds an inflated layout_clip_details; its views are looked up by id. */
  public static LayoutClipDetailsBinding bind(View view) {
    // Uses findViewById without null checks, so any view missing from the layout leaves its field
    // null; no binding component is passed.
    return new LayoutClipDetailsBindingImpl(null, view,
        view.findViewById(R.id.clip_item_more_info_icon),
        view.findViewById(R.id.clip_item_program),
        view.findViewById(R.id.more_info_icon_view),
        view.findViewById(R.id.clip_item_title),
        view.findViewById(R.id.clip_item_broadcast_date));
  }

  /**
   * Always 0 here, not a layout resource id.
   */
  public static final int layoutId;

  static {
    layoutId = 0;
  }
}
