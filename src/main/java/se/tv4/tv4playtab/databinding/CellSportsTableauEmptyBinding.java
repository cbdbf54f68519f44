/*
 * Inflates the empty-state cell of the sports tableau and wraps its ConstraintLayout root.
 * Inflation requires an empty_text TextView and throws naming that id if it is missing. The
 * binding itself exposes only the root, and the three-argument inflate can attach it to parent.
 */
package se.tv4.tv4playtab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.welnevik.R;

public final class CellSportsTableauEmptyBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  public CellSportsTableauEmptyBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static CellSportsTableauEmptyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attachment follows validation, so parent is untouched when empty_text is missing. A true
    // attachToParent requires a non-null parent.
    CellSportsTableauEmptyBinding binding = inflate(inflater, parent);
    if (attachToParent) {
      parent.addView(binding.getRoot());
    }
    return binding;
  }

  @NonNull
  public static CellSportsTableauEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View root = inflater.inflate(R.layout.cell_sports_tableau_empty, parent, false);
    int viewId;
    missingId: {
      viewId = R.id.empty_text;
      // A child with id empty_text that is not a TextView fails this cast with ClassCastException.
      TextView emptyText = (TextView) ViewBindings.findChildViewById(root, viewId);
      if (emptyText == null) {
        break missingId;
      }

      // The root is cast only after the check, so a missing id is reported before a wrong root
      // type.
      return new CellSportsTableauEmptyBinding((ConstraintLayout) root);
    }
    String resourceName = root.getResources().getResourceName(viewId);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
