/*
 * Binds the sports-tableau dates-filter cell and exposes its TV4BasicListView beside the
 * ConstraintLayout root. inflate hands the lookup to bind, so a freshly inflated layout and an
 * existing view pass through the same check.
 */
package se.tv4.tv4playtab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.welnevik.R;

import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView;

/**
 * Holds the root and the dates list.
 */
public final class CellSportsTableauDatesFilterBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TV4BasicListView datesList;

  public CellSportsTableauDatesFilterBinding(@NonNull ConstraintLayout rootView,
      @NonNull TV4BasicListView datesList) {
    this.rootView = rootView;
    this.datesList = datesList;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  /** Inflates cell_sports_tableau_dates_filter, attached to [parent] only when asked. */
  @NonNull
  public static CellSportsTableauDatesFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cell_sports_tableau_dates_filter, parent, false);
    // The root is added to parent before bind checks it. A missing dates_list therefore throws
    // after parent already holds the view. A true attachToParent needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /** Throws NullPointerException naming the id if dates_list is missing. */
  @NonNull
  public static CellSportsTableauDatesFilterBinding bind(@NonNull View rootView) {
    // The result type is inferred from the assignment, so a view of another class under this id
    // fails with ClassCastException.
    TV4BasicListView datesList = ViewBindings.findChildViewById(rootView, R.id.dates_list);
    if (datesList == null) {
      throw new NullPointerException("Missing required view with ID: "
          + rootView.getResources().getResourceName(R.id.dates_list));
    }
    // The root must be a ConstraintLayout, and the cast runs only after dates_list is found.
    return new CellSportsTableauDatesFilterBinding((ConstraintLayout) rootView, datesList);
  }
}
