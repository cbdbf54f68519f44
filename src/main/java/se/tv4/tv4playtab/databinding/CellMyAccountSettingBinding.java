/*
 * Binds an account-setting cell that is already inflated: bind finds its label TextView and wraps
 * it together with the root, which must be a LinearLayout.
 */
package se.tv4.tv4playtab.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.welnevik.R;

public final class CellMyAccountSettingBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView label;

  public CellMyAccountSettingBinding(@NonNull LinearLayout rootView, @NonNull TextView label) {
    this.rootView = rootView;
    this.label = label;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static CellMyAccountSettingBinding bind(@NonNull View rootView) {
    // If label is missing, control breaks out of the labelled block, and the exception names the
    // label id instead of a binding being returned.
    int viewId;
    missingId: {
      viewId = R.id.label;
      TextView label = (TextView) ViewBindings.findChildViewById(rootView, viewId);
      if (label == null) {
        break missingId;
      }

      // rootView is cast only after the lookup succeeds.
      return new CellMyAccountSettingBinding((LinearLayout) rootView, label);
    }
    String resourceName = rootView.getResources().getResourceName(viewId);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
