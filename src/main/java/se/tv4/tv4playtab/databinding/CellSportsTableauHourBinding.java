/*
 * Inflates the hour cell of the sports tableau and exposes its hour TextView beside the
 * ConstraintLayout root. The two-argument inflate inflates the layout detached, requires
 * hour_text, and throws with that id's resource name if it is absent. The three-argument form
 * wraps it and attaches the root to parent when asked.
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

public final class CellSportsTableauHourBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView hourText;

  public CellSportsTableauHourBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView hourText) {
    this.rootView = rootView;
    this.hourText = hourText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static CellSportsTableauHourBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent is changed only after hour_text has been found. It must be non-null when
    // attachToParent is true.
    CellSportsTableauHourBinding binding = inflate(inflater, parent);
    if (attachToParent) {
      parent.addView(binding.getRoot());
    }
    return binding;
  }

  @NonNull
  public static CellSportsTableauHourBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View root = inflater.inflate(R.layout.cell_sports_tableau_hour, parent, false);
    int viewId;
    missingId: {
      viewId = R.id.hour_text;
      // A child with id hour_text that is not a TextView fails this cast.
      TextView hourText = (TextView) ViewBindings.findChildViewById(root, viewId);
      if (hourText == null) {
        break missingId;
      }

      // The root cast comes after the lookup, so a missing hour_text is reported before a wrong
      // root type.
      return new CellSportsTableauHourBinding((ConstraintLayout) root, hourText);
    }
    // Reached only by the break, with viewId still holding hour_text.
    String resourceName = root.getResources().getResourceName(viewId);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
