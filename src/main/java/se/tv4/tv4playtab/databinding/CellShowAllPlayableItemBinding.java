/*
 * Inflates the show-all playable item cell and exposes its full-description card beside the
 * ConstraintLayout root. The two-argument inflate inflates the layout without attaching it,
 * requires the card id, and throws naming that id if it is missing. The three-argument form wraps
 * that and attaches the root to parent on request.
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

import se.tv4.tv4play.ui.common.widgets.cards.TV4FullDescriptionCard;

public final class CellShowAllPlayableItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TV4FullDescriptionCard card;

  public CellShowAllPlayableItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull TV4FullDescriptionCard card) {
    this.rootView = rootView;
    this.card = card;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static CellShowAllPlayableItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    CellShowAllPlayableItemBinding binding = inflate(inflater, parent);
    // Attachment happens after the card check, so a failed inflate leaves parent unchanged. A true
    // attachToParent needs a non-null parent.
    if (attachToParent) {
      parent.addView(binding.getRoot());
    }
    return binding;
  }

  @NonNull
  public static CellShowAllPlayableItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View root = inflater.inflate(R.layout.cell_show_all_playable_item, parent, false);
    int viewId;
    missingId: {
      // The root cast comes before the card lookup, so a root that is not a ConstraintLayout
      // throws ClassCastException before the card is checked.
      ConstraintLayout rootView = (ConstraintLayout) root;
      viewId = R.id.card;
      // A view with the card id but of another class fails this cast with ClassCastException.
      TV4FullDescriptionCard card =
          (TV4FullDescriptionCard) ViewBindings.findChildViewById(root, viewId);
      if (card == null) {
        break missingId;
      }

      return new CellShowAllPlayableItemBinding(rootView, card);
    }
    String resourceName = root.getResources().getResourceName(viewId);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
