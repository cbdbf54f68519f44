/*
 * Wraps an inflated view that holds key and value TextViews, requires both, and names the first
 * missing id in a NullPointerException.
 */
package se.tv4.tv4playtab.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.welnevik.R;

public final class LayoutVerticalKeyValueBinding implements ViewBinding {
  public final ConstraintLayout rootView;

  public final TextView key;

  public final TextView value;

  public LayoutVerticalKeyValueBinding(ConstraintLayout rootView, TextView key,
      TextView value) {
    this.rootView = rootView;
      this.key = key;
      this.value = value;
    }

  @Override
  public final View getRoot() {
    return rootView;
  }

  public static LayoutVerticalKeyValueBinding bind(View rootView) {
    // Lookups run key first and then value, and id is updated before each one, so a layout missing
    // both views reports key.
    int id = R.id.key;
    missingId: {
      TextView key = ViewBindings.findChildViewById(rootView, R.id.key);
        if (key == null) {
            break missingId;
        }
        id = R.id.value;
      TextView value = ViewBindings.findChildViewById(rootView, R.id.value);
        if (value == null) {
            break missingId;
        }
      // The given view must be a ConstraintLayout, or the cast throws ClassCastException after
      // both lookups succeed.
      return new LayoutVerticalKeyValueBinding((ConstraintLayout) rootView, key, value);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
