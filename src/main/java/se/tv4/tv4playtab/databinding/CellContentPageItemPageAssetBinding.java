/*
 * Inflates the page-asset cell, a FrameLayout that holds an image, and binds it. The same root
 * FrameLayout is exposed twice, as rootLayout and as container, and pageImage is found by id. The
 * three-argument inflate optionally adds the root to the parent after the binding is built.
 */
package se.tv4.tv4playtab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.welnevik.R;

public final class CellContentPageItemPageAssetBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView pageImage;

  public CellContentPageItemPageAssetBinding(@NonNull FrameLayout rootLayout,
      @NonNull FrameLayout container, @NonNull ImageView pageImage) {
    this.rootLayout = rootLayout;
    this.container = container;
    this.pageImage = pageImage;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static CellContentPageItemPageAssetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The binding is built and checked before any attach, so a missing page_image throws before
    // the parent is changed.
    CellContentPageItemPageAssetBinding binding = inflate(inflater, parent);
    if (attachToParent) {
      parent.addView(binding.getRoot());
    }
    return binding;
  }

  @NonNull
  public static CellContentPageItemPageAssetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View rootView = inflater.inflate(R.layout.cell_content_page_item_page_asset, parent, false);
    // The cast happens before any check, so a root that is not a FrameLayout throws
    // ClassCastException before the page_image lookup runs.
    FrameLayout container = (FrameLayout) rootView;

    // Leaving the block early means the view with the current id is missing.
    int id;
    missingId: {
      id = R.id.page_image;
      ImageView pageImage = ViewBindings.findChildViewById(rootView, id);
      if (pageImage == null) {
        break missingId;
      }

      // container is passed for both roles, so rootLayout and container point at one view, and
      // changing children or padding through either affects both.
      return new CellContentPageItemPageAssetBinding(container, container, pageImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
