/*
 * Inflates the playable-asset cell and binds its FrameLayout root and the full-description card
 * inside it. The two-argument inflate does the inflation and the card check. The three-argument
 * one wraps it and adds the root to the parent on request.
 */
package se.tv4.tv4playtab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.welnevik.R;

import se.tv4.tv4play.ui.common.widgets.cards.TV4FullDescriptionCard;

public final class CellContentPageItemPlayableAssetBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final TV4FullDescriptionCard card;

  public CellContentPageItemPlayableAssetBinding(@NonNull FrameLayout rootLayout,
      @NonNull TV4FullDescriptionCard card) {
    this.rootLayout = rootLayout;
    this.card = card;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static CellContentPageItemPlayableAssetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent gets the view only after the card check, so a failed bind leaves the parent
    // untouched.
    CellContentPageItemPlayableAssetBinding binding = inflate(inflater, parent);
    if (attachToParent) {
      parent.addView(binding.getRoot());
    }
    return binding;
  }

  @NonNull
  public static CellContentPageItemPlayableAssetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // The layout is inflated unattached so the binding is complete before any parent sees the
    // view, while a given parent still shapes the root's LayoutParams.
    View rootView = inflater.inflate(R.layout.cell_content_page_item_playable_asset, parent, false);
    // Leaving the block early means the view with the current id is missing.
    int id;
    missingId: {
      id = R.id.card;
      TV4FullDescriptionCard card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      return new CellContentPageItemPlayableAssetBinding((FrameLayout) rootView, card);
    }
    // Only the card lookup can fail here, so the message always names the card id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
