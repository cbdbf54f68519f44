/*
 * Binds the upgrade-package cell of a content page with a ConstraintLayout root. bind requires a
 * background image, a call-to-action text and the upsell text to exist, but the binding returned
 * keeps only the root and upsellText.
 */
package se.tv4.tv4playtab.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import fi.welnevik.R;

public final class CellContentPageUpgradePackageBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final TextView upsellText;

  public CellContentPageUpgradePackageBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull TextView upsellText) {
    this.rootLayout = rootLayout;
    this.upsellText = upsellText;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootLayout;
  }

  @NonNull
  public static CellContentPageUpgradePackageBinding bind(@NonNull View rootView) {
    // Leaving the block early means the view with the current id is missing.
    int id;
    missingId: {
      // This view must be present for bind to succeed, though the binding holds no field for it.
      id = R.id.background;
      ShapeableImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      // The cast sits between the checks, so a wrong root type is reported as ClassCastException
      // only once background was found.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      // upsell_cta is required in the same way as background, and it is likewise not passed to the
      // constructor.
      id = R.id.upsell_cta;
      TextView upsellCta = ViewBindings.findChildViewById(rootView, id);
      if (upsellCta == null) {
        break missingId;
      }

      id = R.id.upsell_text;
      TextView upsellText = ViewBindings.findChildViewById(rootView, id);
      if (upsellText == null) {
        break missingId;
      }

      // Only rootLayout and upsellText reach the binding, so callers reach the other two views
      // through the root if they need them.
      return new CellContentPageUpgradePackageBinding(rootLayout, upsellText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
