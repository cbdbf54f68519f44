/*
 * Inflates the live cell of the sports tableau and exposes its TV4Label next to the
 * ConstraintLayout root. The two-argument inflate inflates the layout without attaching it,
 * requires the label id, and throws naming that id when the label is missing. The three-argument
 * inflate delegates to it and then attaches the root if requested.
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

import se.tv4.tv4play.ui.common.widgets.labels.TV4Label;

public final class CellSportsTableauLiveBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TV4Label label;

  public CellSportsTableauLiveBinding(@NonNull ConstraintLayout rootView,
      @NonNull TV4Label label) {
    this.rootView = rootView;
    this.label = label;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static CellSportsTableauLiveBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attachment follows a successful lookup. A true attachToParent requires a non-null parent.
    CellSportsTableauLiveBinding binding = inflate(inflater, parent);
    if (attachToParent) {
      parent.addView(binding.getRoot());
    }
    return binding;
  }

  @NonNull
  public static CellSportsTableauLiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View root = inflater.inflate(R.layout.cell_sports_tableau_live, parent, false);
    int viewId;
    missingId: {
      viewId = R.id.label;
      // The label id must resolve to a TV4Label; a view of another class fails this cast with
      // ClassCastException.
      TV4Label label = (TV4Label) ViewBindings.findChildViewById(root, viewId);
      if (label == null) {
        break missingId;
      }

      // The root is cast only after the label is found.
      return new CellSportsTableauLiveBinding((ConstraintLayout) root, label);
    }
    String resourceName = root.getResources().getResourceName(viewId);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
