/*
 * Inflates the loading-more cell, whose root is a LinearLayout, and wraps it in a binding that
 * exposes only that root. Inflation still requires a progress_bar child and throws naming that id
 * when it is absent. The three-argument inflate can attach the validated root to parent.
 */
package se.tv4.tv4playtab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.welnevik.R;

public final class CellLoadingMoreBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  public CellLoadingMoreBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static CellLoadingMoreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The root is added only after validation succeeds. A true attachToParent requires a non-null
    // parent.
    CellLoadingMoreBinding binding = inflate(inflater, parent);
    if (attachToParent) {
      parent.addView(binding.getRoot());
    }
    return binding;
  }

  @NonNull
  public static CellLoadingMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View root = inflater.inflate(R.layout.cell_loading_more, parent, false);
    int viewId;
    missingId: {
      // The cast comes before the lookup, so a root that is not a LinearLayout fails with
      // ClassCastException rather than with the missing-id error.
      LinearLayout rootView = (LinearLayout) root;
      viewId = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(root, viewId);
      if (progressBar == null) {
        break missingId;
      }

      return new CellLoadingMoreBinding(rootView);
    }
    String resourceName = root.getResources().getResourceName(viewId);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
