/*
 * Inflates the loading cell of the TV category panel and wraps its ConstraintLayout root.
 * Inflation requires a ProgressBar child whose id is spelled progressBar, and it throws naming
 * that id if the child is missing. The three-argument inflate delegates to the two-argument one
 * and can attach the validated root to parent.
 */
package se.tv4.tv4playtab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.welnevik.R;

public final class CellTvCategoryPanelLoadingBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public CellTvCategoryPanelLoadingBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static CellTvCategoryPanelLoadingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The progress check runs inside this call, before parent is touched. A true attachToParent
    // needs a non-null parent.
    CellTvCategoryPanelLoadingBinding binding = inflate(inflater, parent);
    if (attachToParent) {
      parent.addView(binding.getRoot());
    }
    return binding;
  }

  @NonNull
  public static CellTvCategoryPanelLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View root = inflater.inflate(R.layout.cell_tv_category_panel_loading, parent, false);
    int viewId;
    missingId: {
      // The id here is progressBar in camel case, so the layout must use exactly that spelling.
      viewId = R.id.progressBar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(root, viewId);
      if (progressBar == null) {
        break missingId;
      }

      // The root is cast only after the progress bar is found.
      return new CellTvCategoryPanelLoadingBinding((ConstraintLayout) root);
    }
    // Reached only by the break, with viewId holding progressBar.
    String resourceName = root.getResources().getResourceName(viewId);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
