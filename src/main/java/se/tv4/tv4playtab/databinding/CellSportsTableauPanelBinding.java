/*
 * Inflates the panel cell of the sports tableau and exposes its RecyclerView beside the
 * ConstraintLayout root, so callers can set an adapter without looking up the id. The two-argument
 * inflate requires items_recycler and throws naming that id if it is absent. The three-argument
 * inflate wraps it and attaches the root to parent on request.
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

public final class CellSportsTableauPanelBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView itemsRecycler;

  public CellSportsTableauPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView itemsRecycler) {
    this.rootView = rootView;
    this.itemsRecycler = itemsRecycler;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static CellSportsTableauPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent gains the root only after items_recycler is found. It must be non-null when
    // attachToParent is true.
    CellSportsTableauPanelBinding binding = inflate(inflater, parent);
    if (attachToParent) {
      parent.addView(binding.getRoot());
    }
    return binding;
  }

  @NonNull
  public static CellSportsTableauPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View root = inflater.inflate(R.layout.cell_sports_tableau_panel, parent, false);
    int viewId;
    missingId: {
      viewId = R.id.items_recycler;
      // A child with this id that is not a RecyclerView fails the cast with ClassCastException.
      RecyclerView itemsRecycler = (RecyclerView) ViewBindings.findChildViewById(root, viewId);
      if (itemsRecycler == null) {
        break missingId;
      }

      // The root cast runs after the lookup, so a missing list is reported before a wrong root
      // type.
      return new CellSportsTableauPanelBinding((ConstraintLayout) root, itemsRecycler);
    }
    // viewId is items_recycler here, since that lookup is the only way to reach this line.
    String resourceName = root.getResources().getResourceName(viewId);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
