/*
 * Inflates the discover-page item cell, whose root is a CardView containing an image, a gradient
 * overlay and a page-name text. The two-argument inflate finds each child by id in order, throws
 * on the first missing one and returns a binding. The three-argument form adds the root to the
 * parent afterwards when asked. The root CardView is exposed both as rootLayout and as card.
 */
package se.tv4.tv4playtab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.welnevik.R;

public final class CellDiscoverPageItemBinding implements ViewBinding {
  @NonNull
  public final CardView rootLayout;

  @NonNull
  public final CardView card;

  @NonNull
  public final ImageView image;

  @NonNull
  public final View imageGradient;

  @NonNull
  public final TextView pageName;

  /**
   * The parameter order is root, image, card, gradient, name, which differs from the field order
   * where card precedes image. Callers must follow the parameter list.
   */
  public CellDiscoverPageItemBinding(@NonNull CardView rootLayout, @NonNull ImageView image,
      @NonNull CardView card, @NonNull View imageGradient, @NonNull TextView pageName) {
    this.rootLayout = rootLayout;
    this.image = image;
    this.card = card;
    this.imageGradient = imageGradient;
    this.pageName = pageName;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static CellDiscoverPageItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The binding is complete before the optional attach, so lookup failures never leave a
    // half-built view in the parent.
    CellDiscoverPageItemBinding binding = inflate(inflater, parent);
    if (attachToParent) {
      parent.addView(binding.getRoot());
    }
    return binding;
  }

  @NonNull
  public static CellDiscoverPageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    // With attach false, parent only provides LayoutParams for the CardView root.
    View rootView = inflater.inflate(R.layout.cell_discover_page_item, parent, false);
    // Leaving the block early means the view with the current id is missing.
    int id;
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // card is the root view itself, so rootLayout and card end up as the same CardView, and any
      // change through one shows through the other.
      CardView card = (CardView) rootView;

      id = R.id.image_gradient;
      View imageGradient = ViewBindings.findChildViewById(rootView, id);
      if (imageGradient == null) {
        break missingId;
      }

      id = R.id.page_name;
      TextView pageName = ViewBindings.findChildViewById(rootView, id);
      if (pageName == null) {
        break missingId;
      }

      // The root is cast again for rootLayout, and the arguments follow the constructor's order
      // with image before card.
      return new CellDiscoverPageItemBinding((CardView) rootView, image, card, imageGradient,
          pageName);
    }
    // id names the failed lookup, so if only page_name is missing the message ends in
    // id/page_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
