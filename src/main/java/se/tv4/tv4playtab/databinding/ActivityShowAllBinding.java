package se.tv4.tv4playtab.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Here the toolbar is held as its own nested binding rather than a Toolbar, so its views are
 * reached through toolbarBinding.
 */
public final class ActivityShowAllBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final LayoutToolbarBinding toolbarBinding;

  public ActivityShowAllBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull LayoutToolbarBinding toolbarBinding) {
    this.rootLayout = rootLayout;
    this.toolbarBinding = toolbarBinding;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }
}
