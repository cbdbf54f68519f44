/*
 * Binds an inflated upgrade-package cell with a FrameLayout root, a background image and upsell
 * text. bind looks up each child by id in a fixed order and stops at the first one that is
 * missing. It then turns that id into a readable name for the exception, or returns a binding that
 * holds all three views.
 */
package se.tv4.tv4playtab.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import fi.welnevik.R;

public final class CellBigscreenContentPageUpgradePackageBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootLayout;

  @NonNull
  public final ShapeableImageView background;

  @NonNull
  public final TextView upsellText;

  public CellBigscreenContentPageUpgradePackageBinding(@NonNull FrameLayout rootLayout,
      @NonNull ShapeableImageView background, @NonNull TextView upsellText) {
    this.rootLayout = rootLayout;
    this.background = background;
    this.upsellText = upsellText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static CellBigscreenContentPageUpgradePackageBinding bind(@NonNull View rootView) {
    // Leaving the block early means the view with the current id is missing.
    int id;
    // The label and the later String share the name missingId, which Java allows because labels
    // have their own namespace.
    missingId: {
      id = R.id.background;
      ShapeableImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      // The cast comes after the background check, so a root that is not a FrameLayout throws
      // ClassCastException only once background has been found.
      FrameLayout rootLayout = (FrameLayout) rootView;

      id = R.id.upsell_text;
      TextView upsellText = ViewBindings.findChildViewById(rootView, id);
      if (upsellText == null) {
        break missingId;
      }

      return new CellBigscreenContentPageUpgradePackageBinding(rootLayout, background,
          upsellText);
    }
    // id still holds the last lookup tried, which is the missing one, so getResourceName gives a
    // name ending in id/upsell_text when only the text is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
