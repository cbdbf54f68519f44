/*
 * Binds a content-page panel made of a title, a show-all text and a RecyclerView of items inside a
 * ConstraintLayout root. bind checks the three ids in order and either returns a binding over all
 * of them or throws with the name of the first one missing.
 */
package se.tv4.tv4playtab.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.welnevik.R;

public final class CellContentPageItemsPanelBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final RecyclerView items;

  @NonNull
  public final TextView showAll;

  @NonNull
  public final TextView title;

  public CellContentPageItemsPanelBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull RecyclerView items, @NonNull TextView showAll, @NonNull TextView title) {
    this.rootLayout = rootLayout;
    this.items = items;
    this.showAll = showAll;
    this.title = title;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static CellContentPageItemsPanelBinding bind(@NonNull View rootView) {
    // Leaving the block early means the view with the current id is missing.
    int id;
    // The checks run in the order items, show_all, title, so if both items and title are missing
    // the error reports items.
    missingId: {
      id = R.id.items;
      RecyclerView items = ViewBindings.findChildViewById(rootView, id);
      if (items == null) {
        break missingId;
      }

      id = R.id.show_all;
      TextView showAll = ViewBindings.findChildViewById(rootView, id);
      if (showAll == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast only after all three lookups succeed, so a root that is not a
      // ConstraintLayout fails with ClassCastException instead of the missing-view error.
      return new CellContentPageItemsPanelBinding((ConstraintLayout) rootView, items, showAll,
          title);
    }
    // id holds the lookup that returned null when the block was left.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
