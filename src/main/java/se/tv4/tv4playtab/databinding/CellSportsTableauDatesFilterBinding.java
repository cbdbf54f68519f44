package se.tv4.tv4playtab.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import se.tv4.tv4play.ui.tv.lists.basic.TV4BasicListView;

/**
 * Holds the root and the dates list. There is no inflate or bind factory, so callers must pass
 * both views in themselves.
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
}
