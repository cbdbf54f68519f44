/*
 * Wraps an already inflated show-all screen: the ConstraintLayout root, a nested toolbar binding
 * and a nested hero binding, each built from a child found by id. A caller passes the root view to
 * bind and gets all three back in one object.
 */
package se.tv4.tv4playtab.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import se.tv4.tv4playtab.databinding.LayoutShowAllHeroBinding;

public final class ActivityShowAllBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final LayoutToolbarBinding toolbarBinding;

  /** The title area above the list; set by bind. */
  public LayoutShowAllHeroBinding heroContent;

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

  @NonNull
  public static ActivityShowAllBinding bind(@NonNull View rootView) {
    // The toolbar child is bound as its own layout binding, so its inner views are reached through
    // toolbarBinding and not directly from this class.
    ActivityShowAllBinding binding = new ActivityShowAllBinding((ConstraintLayout) rootView,
        LayoutToolbarBinding.bind(rootView.findViewById(fi.welnevik.R.id.toolbar)));
    // This is assigned after construction because the constructor has no slot for it, so a binding
    // made with the constructor alone has a null heroContent.
    binding.heroContent = LayoutShowAllHeroBinding.bind(rootView.findViewById(fi.welnevik.R.id.hero_content));
    return binding;
  }
}
