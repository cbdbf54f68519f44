/*
 * Inflates the expand-button cell of the sports tableau and exposes its Button next to the
 * ConstraintLayout root, so callers reach the button without an id lookup. The two-argument
 * inflate validates the button id and throws naming it if it is missing. The three-argument
 * inflate delegates to it and optionally attaches the result to parent.
 */
package se.tv4.tv4playtab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.welnevik.R;

public final class CellSportsTableauExpandButtonBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button button;

  public CellSportsTableauExpandButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button button) {
    this.rootView = rootView;
    this.button = button;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static CellSportsTableauExpandButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Validation happens inside this call, before parent changes. A true attachToParent needs a
    // non-null parent.
    CellSportsTableauExpandButtonBinding binding = inflate(inflater, parent);
    if (attachToParent) {
      parent.addView(binding.getRoot());
    }
    return binding;
  }

  @NonNull
  public static CellSportsTableauExpandButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View root = inflater.inflate(R.layout.cell_sports_tableau_expand_button, parent, false);
    // Set before the lookup so the failure message can resolve its resource name.
    int viewId;
    missingId: {
      viewId = R.id.button;
      // A view with id button that is not a Button fails this cast with ClassCastException.
      Button button = (Button) ViewBindings.findChildViewById(root, viewId);
      if (button == null) {
        break missingId;
      }

      // The root is cast only once the button is known to exist.
      return new CellSportsTableauExpandButtonBinding((ConstraintLayout) root, button);
    }
    String resourceName = root.getResources().getResourceName(viewId);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
