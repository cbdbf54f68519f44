/*
 * Inflates the filter-button cell layout and keeps typed references to its root, its image and its
 * label. The two-argument inflate inflates the layout without attaching it, checks each required
 * child in turn, and throws naming the first missing id. The three-argument inflate wraps it and
 * attaches the root afterwards when asked.
 */
package se.tv4.tv4playtab.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.welnevik.R;

public final class CellFilterButtonBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView buttonImage;

  @NonNull
  public final TextView buttonLabel;

  /**
   * Same object as rootView, because inflate passes the inflated root for both.
   */
  @NonNull
  public final ConstraintLayout container;

  public CellFilterButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView buttonImage, @NonNull TextView buttonLabel,
      @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.buttonImage = buttonImage;
    this.buttonLabel = buttonLabel;
    this.container = container;
  }

  @Override
  @NonNull
  public final View getRoot() {
    return rootView;
  }

  @NonNull
  public static CellFilterButtonBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Validation runs before attaching, so a missing child throws before parent is changed. When
    // attachToParent is true, parent must be non-null.
    CellFilterButtonBinding binding = inflate(inflater, parent);
    if (attachToParent) {
      parent.addView(binding.getRoot());
    }
    return binding;
  }

  @NonNull
  public static CellFilterButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent) {
    View root = inflater.inflate(R.layout.cell_filter_button, parent, false);
    // Records the id currently being looked up, so the error names the first child that was not
    // found.
    int viewId;
    missingId: {
      viewId = R.id.button_image;
      ImageView buttonImage = (ImageView) ViewBindings.findChildViewById(root, viewId);
      if (buttonImage == null) {
        break missingId;
      }
      viewId = R.id.button_label;
      TextView buttonLabel = (TextView) ViewBindings.findChildViewById(root, viewId);
      if (buttonLabel == null) {
        break missingId;
      }
      ConstraintLayout container = (ConstraintLayout) root;

      return new CellFilterButtonBinding((ConstraintLayout) root, buttonImage, buttonLabel,
          container);
    }
    // Example: if button_image is found but button_label is not, viewId is still button_label
    // here, and the message ends with a name such as "<package>:id/button_label".
    String resourceName = root.getResources().getResourceName(viewId);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
