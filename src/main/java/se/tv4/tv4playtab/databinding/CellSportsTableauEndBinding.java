/*
 * Inflates the end cell of the sports tableau and wraps its ConstraintLayout root. Inflation
 * requires a divider child and throws naming that id when it is absent. The three-argument inflate
 * adds the validated root to parent on request.
 */
package se.tv4.tv4playtab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.welnevik.R;

public final class CellSportsTableauEndBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public CellSportsTableauEndBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static CellSportsTableauEndBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    CellSportsTableauEndBinding binding = inflate(inflater, parent);
    // The root is attached only after the divider check passes. A null parent is not allowed when
    // attachToParent is true.
    if (attachToParent) {
      parent.addView(binding.getRoot());
    }
    return binding;
  }

  @NonNull
  public static CellSportsTableauEndBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View root = inflater.inflate(R.layout.cell_sports_tableau_end, parent, false);
    int viewId;
    missingId: {
      viewId = R.id.divider;
      // No cast here, so the divider passes the check whatever View subclass it is.
      View divider = ViewBindings.findChildViewById(root, viewId);
      if (divider == null) {
        break missingId;
      }

      // The root cast runs only after the divider is found.
      return new CellSportsTableauEndBinding((ConstraintLayout) root);
    }
    String resourceName = root.getResources().getResourceName(viewId);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
