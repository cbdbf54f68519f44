/*
 * Inflates the program-asset cell and binds its FrameLayout root and the basic-description card it
 * contains. The two-argument inflate builds and checks the binding. The three-argument form adds
 * the root to the parent afterwards when attachToParent is true.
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

import se.tv4.tv4play.ui.common.widgets.cards.TV4BasicDescriptionCard;

public final class CellContentPageItemProgramAssetBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final TV4BasicDescriptionCard card;

  public CellContentPageItemProgramAssetBinding(@NonNull FrameLayout rootLayout,
      @NonNull TV4BasicDescriptionCard card) {
    this.rootLayout = rootLayout;
    this.card = card;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static CellContentPageItemProgramAssetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Attaching is left until the binding exists, so a missing card throws before the parent is
    // touched.
    CellContentPageItemProgramAssetBinding binding = inflate(inflater, parent);
    if (attachToParent) {
      parent.addView(binding.getRoot());
    }
    return binding;
  }

  @NonNull
  public static CellContentPageItemProgramAssetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // With attach false, parent only supplies LayoutParams for the root, and a null parent leaves
    // none derived from it.
    View rootView = inflater.inflate(R.layout.cell_content_page_item_program_asset, parent, false);
    // Leaving the block early means the view with the current id is missing.
    int id;
    missingId: {
      id = R.id.card;
      TV4BasicDescriptionCard card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      return new CellContentPageItemProgramAssetBinding((FrameLayout) rootView, card);
    }
    // card is the only id checked, so this message can only name it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
